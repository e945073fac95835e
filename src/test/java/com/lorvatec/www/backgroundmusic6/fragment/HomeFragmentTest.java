/*
 * Checks MainActivity's home tiles. A click must start the app stored for the tile, or a fixed
 * default, or open the application picker popup. Long presses and the customise tiles must store
 * the app picked there. Each test sets up packages and preferences before startHome, because the
 * page reads them when it is created. click, launchedPackage and picker idle the main looper and
 * read what the shadow application recorded. Each started activity is therefore taken once and in
 * order, and a test that expects no launch checks for null.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.Hosts;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.activity.MoreApplicationActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.player.LocalMusicService;
import com.lorvatec.www.backgroundmusic6.popup.ApplicationPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private LocalMusicService service;
    private MainActivity activity;

    @Before
    public void bindLocalMusicService() {
        app = RuntimeEnvironment.getApplication();
        // This service's private requestPlaying field is set by reflection in the first test.
        service = Hosts.localMusic;
    }

    @Test
    public void tilesLaunchTheStoredOrDefaultAppElseOpenThePicker() throws Exception {
        Hosts.installLauncherApp("com.example.player", "播放器");
        // The stored package for the online music tile. The broadcast station's default is
        // cleared, so that tile has nothing to launch.
        app.getSharedPreferences("home_page", 0).edit()
                .putString("online_music_package_key", "com.example.player").commit();
        MyApplication.getInstance().setDefaultOnlineBroadcastingStationPackage(null);
        startHome();
        // requestPlaying is set to true so the test can show that starting the online music app
        // clears it.
        Field requestPlaying = LocalMusicService.class.getDeclaredField("requestPlaying");
        requestPlaying.setAccessible(true);
        requestPlaying.set(service, true);

        click(R.id.online_music);
        assertEquals("com.example.player", launchedPackage());
        assertFalse((Boolean) requestPlaying.get(service));
        // With nothing stored for them, the video, karaoke and Bluetooth tiles start their fixed
        // packages.
        click(R.id.online_video);
        assertEquals("com.togic.livevideo", launchedPackage());
        click(R.id.karaoke);
        assertEquals("com.tencent.karaoketv", launchedPackage());
        click(R.id.bluetooth_play_control);
        assertEquals("com.dfzt.btmusic", launchedPackage());
        click(R.id.application);
        assertEquals(MoreApplicationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // No activity starts, and the picker must be showing instead.
        click(R.id.online_broadcasting_station);
        assertNull(shadowOf(app).getNextStartedActivity());
        picker();
    }

    @Test
    public void karaokeAndBluetoothNeedTheirAppInstalled() {
        shadowOf(app.getPackageManager()).removePackage("com.tencent.karaoketv");
        shadowOf(app.getPackageManager()).removePackage("com.dfzt.btmusic");
        startHome();

        // The missing Bluetooth app gives a toast after up to 300 ms, while the missing karaoke
        // app opens the picker.
        click(R.id.bluetooth_play_control);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.app_no_install_tip), ShadowToast.getTextOfLatestToast());
        click(R.id.karaoke);
        assertNull(shadowOf(app).getNextStartedActivity());
        picker();
    }

    @Test
    public void pickedAppIsStoredForItsTileAndShownOnCustomize() {
        Hosts.installLauncherApp("com.example.notes", "便签");
        startHome();

        // A back key down and up on the popup's root view dismisses the picker without storing
        // anything.
        activity.findViewById(R.id.online_music).performLongClick();
        PopupWindow picker = picker();
        View window = picker.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.isShowing());
        activity.findViewById(R.id.online_music).performLongClick();
        picker = picker();
        // The list also offers the built-in "在线视频" entry. Picking it makes the online music tile
        // start the video package from then on.
        row(picker, "在线视频").performClick();
        assertFalse(picker.isShowing());
        click(R.id.online_music);
        assertEquals("com.togic.livevideo", launchedPackage());

        // An empty customise tile opens the picker. The app picked there supplies the tile's
        // label, its top compound drawable (index 1) and its later launch.
        click(R.id.customize_1);
        assertNull(shadowOf(app).getNextStartedActivity());
        picker = picker();
        row(picker, "便签").performClick();
        assertFalse(picker.isShowing());
        TextView info = activity.findViewById(R.id.customize_1_show_info);
        assertEquals("便签", info.getText().toString());
        assertNotNull(info.getCompoundDrawables()[1]);
        click(R.id.customize_1);
        assertEquals("com.example.notes", launchedPackage());
    }

    @Test
    public void panelsAreAddedOnceWhenTheScreenIsRecreated() {
        // After recreate, the first fragment's child manager must hold exactly 2 panels, not a
        // second copy of each.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().size());
    }

    private void startHome() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String launchedPackage() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent().getPackageName();
    }

    private PopupWindow picker() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        return picker;
    }

    /**
     * Searches only the rows the RecyclerView has laid out. The error gives the child count to
     * show how many were searched.
     */
    private static View row(PopupWindow picker, String label) {
        RecyclerView list = picker.getContentView().findViewById(R.id.application_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label + " among " + list.getChildCount());
    }

    @Test
    public void pickerClosedWithBackOpensAgain() {
        startHome();
        // The same popup instance is shown twice, closing it with back in between.
        ApplicationPopup picker = ApplicationPopup.create(null, null);
        for (int i = 0; i < 2; i++) {
            picker.show(activity, activity.findViewById(android.R.id.content));
            WeatherFragmentTest.closeWithBack();
        }
    }

    @Test
    public void panelShadowIsRedrawnAfterReattachAndResize() {
        startHome();
        // The panel's parent draws the shadow. It is removed and added back at index 0, then drawn
        // at 100 and at 200, to check it is redrawn after both changes.
        View shadow = (View) activity.findViewById(R.id.weather_date_time_panel).getParent();
        assertTrue(shadowAlpha(shadow, 100) > 0);
        ViewGroup parent = (ViewGroup) shadow.getParent();
        parent.removeView(shadow);
        parent.addView(shadow, 0);
        assertTrue(shadowAlpha(shadow, 100) > 0);
        assertTrue(shadowAlpha(shadow, 200) > 0);
    }

    // Alpha right of the panel drawn at size x size, where only its shadow falls
    private static int shadowAlpha(View view, int size) {
        // EXACTLY specs force the view to size × size whatever its layout params say, so the same
        // view can be drawn at two sizes.
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The pixel sits 6 px in from the right edge, at half the height.
        return Color.alpha(bitmap.getPixel(size - 6, size / 2));
    }
}
