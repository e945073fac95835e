package com.lorvatec.www.backgroundmusic6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamService;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as Android starts it (the manifest's Application, then
 * the launcher activity, or the activity named by -Dstart=Name, or the dream named by
 * -Dstart=ScreenSaverService), with the host stand-ins up and -Dstart.storage=DIR as the mounted
 * storage card if given; lets the main looper run for -Dstart.seconds (default 3), writes the
 * screen to target/start-Name.png and prints the texts on screen. Run it with
 * mvn -q test -Dtest=AppStart [-Dstart=SettingActivity]
 */
@RunWith(HostedTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        String storage = System.getProperty("start.storage");
        if (storage != null) {
            // The panel's storage card: a directory of this machine, mounted.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        String packageName = getClass().getPackage().getName();
        Window window;
        if (name.endsWith("Service")) {
            window = dream(Class.forName(packageName + ".service." + name).asSubclass(DreamService.class))
                    .getWindow();
        } else {
            Class<?> component = Class.forName(packageName + ".activity." + name);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), component);
            window = Robolectric.buildActivity(component.asSubclass(Activity.class), intent)
                    .setup().get().getWindow();
        }
        // The app's own threads (Volley, Glide) work in real time, so real time passes as well.
        for (long ms = 0; ms < Long.getLong("start.seconds", 3) * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        show(name, window.getDecorView());
    }

    /**
     * Starts a dream as the system does: binds the service and attaches it with a token; the dream
     * manager (Hosts.DreamManager) then opens the DreamActivity whose window the dream fills.
     */
    public static DreamService dream(Class<? extends DreamService> type) throws Exception {
        DreamService dream = Robolectric.buildService(type).create().get();
        IDreamService.Stub.asInterface(dream.onBind(new Intent(DreamService.SERVICE_INTERFACE)))
                .attach(new Binder(), false, false, new IRemoteCallback.Stub() {
                    @Override
                    public void sendResult(Bundle data) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return dream;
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
