package com.lorvatec.www.backgroundmusic6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as Android starts it (the manifest's Application, then
 * the launcher activity, the activity named by -Dstart=Name, or the one the app starts on the
 * broadcast -Dstart.broadcast=ACTION), with the host stand-ins up; lets the main looper run for
 * -Dstart.seconds of real time (default 3), writes the screen to
 * target/start-Name.png and prints the texts on screen. Run it with
 * mvn -q test -Dtest=AppStart [-Dstart=SettingActivity]
 */
@RunWith(HostedTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        Class<?> component = Class.forName(getClass().getPackage().getName() + ".activity." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), component);
        String broadcast = System.getProperty("start.broadcast");
        if (broadcast != null) {
            // The activity the app itself starts on this broadcast, with the app's intent.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(broadcast));
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            component = Class.forName(intent.getComponent().getClassName());
            name = component.getSimpleName();
        }
        Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent)
                .setup().get();
        // In real time, so that what hosts send from their own threads arrives meanwhile.
        for (long step = Long.getLong("start.seconds", 3) * 20; step > 0; step--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        show(name, activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (screen: " + file.getAbsolutePath() + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
