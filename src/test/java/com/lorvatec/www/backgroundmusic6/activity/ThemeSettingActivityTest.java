/*
 * Checks that a theme change reaches every open screen and that the screen saver switch writes
 * system settings. ThemeManager holds the chosen background and notifies observers, which each
 * screen uses to repaint its background. The first test opens two screens, picks a theme and
 * compares background pixels; the second checks the default background and that the new id is
 * stored before observers hear of it.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostedTestRunner.class)
public class ThemeSettingActivityTest {

    @Before
    public void freshThemeManager() {
        // ThemeManager keeps a static instance; clearing it by reflection before each test keeps a
        // theme chosen in one test out of the next, so getInstance starts from the default again.
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
    }

    /**
     * Reads the top-left pixel of a screen's background bitmap, which the tests compare with the
     * same pixel of a decoded theme image.
     */
    private static int backgroundPixel(Activity activity) {
        return ((BitmapDrawable) activity.findViewById(R.id.background).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void aThemeTileRepaintsEveryOpenScreenAndTheSwitchWritesTheScreenSaverKeys() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MoreApplicationActivity more = Robolectric.setupActivity(MoreApplicationActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.theme_setting).performClick();
        // The theme screen is built from the intent the main screen started, so it opens as that
        // click would open it.
        ThemeSettingActivity theme = Robolectric.buildActivity(ThemeSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        int expected = BitmapFactory.decodeResource(theme.getResources(), R.mipmap.main_background3).getPixel(0, 0);
        // The main screen must not show theme 3 before the click, or the repaint checks below
        // would pass without any repaint.
        assertNotEquals(expected, backgroundPixel(main));
        assertTrue(theme.findViewById(R.id.theme_1).isSelected());

        // One click repaints the theme screen and both screens already open.
        theme.findViewById(R.id.theme_3).performClick();
        assertEquals(expected, backgroundPixel(theme));
        assertEquals(expected, backgroundPixel(main));
        assertEquals(expected, backgroundPixel(more));
        assertTrue(theme.findViewById(R.id.theme_3).isSelected());
        assertFalse(theme.findViewById(R.id.theme_1).isSelected());

        ContentResolver resolver = theme.getContentResolver();
        // Turning the switch on writes three Secure keys as 1; the second click turns
        // screensaver_enabled back to 0.
        theme.findViewById(R.id.screen_saver_switch).performClick();
        assertEquals(1, Settings.Secure.getInt(resolver, "screensaver_enabled"));
        assertEquals(1, Settings.Secure.getInt(resolver, "screensaver_activate_on_dock"));
        assertEquals(1, Settings.Secure.getInt(resolver, "screensaver_activate_on_sleep"));
        theme.findViewById(R.id.screen_saver_switch).performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "screensaver_enabled"));
    }

    @Test
    public void themeManagerDefaultsToTheFirstBackgroundAndStoresBeforeNotifying() {
        assertEquals(R.mipmap.main_background1, ThemeManager.getInstance().getBackgroundId());
        int[] heard = new int[2];
        // The observer records both the notified value and what getBackgroundId returns at that
        // moment; both equal to background 5 shows the id was stored before observers ran.
        ThemeManager.getInstance().addObserver((observable, data) -> {
            heard[0] = (Integer) data;
            heard[1] = ThemeManager.getInstance().getBackgroundId();
        });
        ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background5);
        assertArrayEquals(new int[]{R.mipmap.main_background5, R.mipmap.main_background5}, heard);
    }
}
