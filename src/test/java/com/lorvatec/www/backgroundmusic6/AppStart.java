/*
 * A single Robolectric test that replays an app start and reports the result. start picks the
 * path: a name ending in Service goes to dream, and any other name to an activity built with
 * setup, or to the activity a broadcast starts. After each step (the start, a click, every voice
 * input and the completion of downloads), run lets time pass so that queued work lands. show then
 * renders the root view to a PNG and prints its visible texts, and the test prints the last toast,
 * VoiceDesktopService.commands and the queued started activities.
 */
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
import android.support.v4.view.ViewPager;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamService;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.szhklt.VoiceAssistant.VoiceDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: runs the app in Robolectric as Android starts it (the manifest's Application, then
 * the launcher activity, the activity named by -Dstart=Name, the one the app starts on the
 * broadcast -Dstart.broadcast=ACTION, or the dream named by -Dstart=ScreenSaverService), with the
 * host stand-ins up and -Dstart.storage=DIR as the mounted storage card if given; lets the main
 * looper run for -Dstart.seconds of real time (default 3), writes the screen to
 * target/start-Name.png and prints the texts on screen, the last toast and the activities
 * started. -Dstart.click=<view id name> clicks that view after the start and runs again;
 * -Dstart.voice=A,B,... then sends each as the voice desktop broadcasts it (a player status by its
 * name, else a recognised text) and runs again after each;
 * downloads the app asked for are then completed by the host (DownloadProvider). Run it with
 * mvn -q test -Dtest=AppStart [-Dstart=SettingActivity] [-Dstart.click=check_update]
 */
@RunWith(HostedTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The simple class name under the .activity package, or under .service for a dream;
        // MainActivity when unset.
        String name = System.getProperty("start", "MainActivity");
        // 960 by 540 dp at mdpi is 960 by 540 pixels, the size show draws at.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        // Frames wait for the clock, so an endless animation (the turning disk) lets idling end.
        ShadowChoreographer.setPaused(true);
        String storage = System.getProperty("start.storage");
        if (storage != null) {
            // The panel's storage card: a directory of this machine, mounted.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        String packageName = getClass().getPackage().getName();
        if (name.endsWith("Service")) {
            Window window = dream(Class.forName(packageName + ".service." + name)
                    .asSubclass(DreamService.class)).getWindow();
            run();
            show(name, window.getDecorView());
            return;
        }
        Class<?> component = Class.forName(packageName + ".activity." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), component);
        String broadcast = System.getProperty("start.broadcast");
        if (broadcast != null) {
            // The activity the app itself starts on this broadcast, with the app's intent.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(broadcast));
            // Runs the broadcast receivers so that the activity start they make is queued before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The name switches to the started activity, so the screenshot is named after it.
            component = Class.forName(intent.getComponent().getClassName());
            name = component.getSimpleName();
        }
        // setup drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent)
                .setup().get();
        run();
        String click = System.getProperty("start.click");
        if (click != null) {
            press(activity.findViewById(activity.getResources().getIdentifier(click, "id",
                    activity.getPackageName())));
            run();
        }
        // With the property unset, split gives one empty string, which the isEmpty check skips.
        for (String said : System.getProperty("start.voice", "").split(",")) {
            if (!said.isEmpty()) {
                voice(said);
                run();
            }
        }
        // completeAll returns how many downloads it finished; only when there were some does the
        // app get time to react.
        if (DownloadProvider.completeAll() > 0) {
            run();
        }
        show(name, activity.getWindow().getDecorView());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
        for (Bundle command : VoiceDesktopService.commands) {
            System.out.println("  voice desktop got: " + command);
        }
        // getNextStartedActivity removes each intent it returns, so the loop ends when the queue
        // is empty.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started);
        }
    }

    /**
     * Lets the main looper run for -Dstart.seconds of real time, so answers from servers arrive.
     */
    private static void run() throws InterruptedException {
        // 20 steps of 50 ms per second, so the default 3 seconds makes 60 steps.
        for (long step = Long.getLong("start.seconds", 3) * 20; step > 0; step--) {
            // Both the looper's clock and the wall clock advance 50 ms, so posted delays fire and
            // network threads get real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Sends what the voice desktop broadcasts: a player status by its name on the MEDIA channel,
     * any other text as a recognised text result.
     */
    private static void voice(String said) {
        // matches requires the whole string to equal one status, so "PLAYING" is sent as a status
        // while "PLAYING now" goes out as text.
        RuntimeEnvironment.getApplication().sendBroadcast(said.matches("PLAYING|INIT|PAUSE|BUFFERING|STOP")
                ? new Intent("com.szhklt.VoiceAssistant.PLAYER_STATUS").putExtra("type", 1).putExtra("status", said)
                : new Intent("com.szhklt.VoiceAssistant.TEXT_RESULT").putExtra("result", said));
    }

    /**
     * Clicks the view as a user does: a view on a page of a ViewPager is first scrolled to.
     */
    private static void press(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) child.getParent();
                // Pages sit side by side, so the page index is the child's left edge over the
                // pager width: left 1920 with width 960 gives page 2. Math.max avoids dividing by
                // 0 before layout.
                pager.setCurrentItem(child.getLeft() / Math.max(1, pager.getWidth()));
            }
        }
        view.performClick();
    }

    /**
     * Starts a dream as the system does: binds the service and attaches it with a token; the dream
     * manager (Hosts.DreamManager) then opens the DreamActivity whose window the dream fills.
     */
    public static DreamService dream(Class<? extends DreamService> type) throws Exception {
        DreamService dream = Robolectric.buildService(type).create().get();
        // onBind returns the dream's binder, and attach with a fresh token is the call that begins
        // the dream.
        IDreamService.Stub.asInterface(dream.onBind(new Intent(DreamService.SERVICE_INTERFACE)))
                .attach(new Binder(), false, false, new IRemoteCallback.Stub() {
                    @Override
                    public void sendResult(Bundle data) {
                    }
                });
        // Lets the attach, and the activity start it posts, run before the window is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dream;
    }

    static void show(String name, View root) throws Exception {
        // Exact measure specs force the root to the full 960 by 540, whatever its layout params
        // ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (screen: " + file.getAbsolutePath() + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, and a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text stays on one output line.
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
