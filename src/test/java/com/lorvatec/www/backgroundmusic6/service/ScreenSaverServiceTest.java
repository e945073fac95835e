/*
 * Starts the screen saver dream after picking a theme background, and checks that it shows the
 * clock over that background and that a key press ends the dream, detaching its views.
 */
package com.lorvatec.www.backgroundmusic6.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.KeyEvent;
import android.view.View;

import com.lorvatec.www.backgroundmusic6.AppStart;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostedTestRunner.class)
public class ScreenSaverServiceTest {

    @Test
    public void theDreamShowsTheClockOnTheThemeBackgroundUntilAKeyIsPressed() throws Exception {
        // The background is chosen before the dream starts, so the dream must read it from
        // ThemeManager when it builds its views.
        ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background4);
        DreamService dream = AppStart.dream(ScreenSaverService.class);
        assertTrue(dream.findViewById(R.id.clock_view).isShown());
        View background = dream.findViewById(R.id.background);
        // Only the top-left pixel is compared, which tells this background from another theme's
        // only where their corners differ.
        assertEquals(BitmapFactory.decodeResource(dream.getResources(), R.mipmap.main_background4).getPixel(0, 0),
                ((BitmapDrawable) background.getBackground()).getBitmap().getPixel(0, 0));

        // A D-pad center press ends the dream; once the looper has run, its views are detached.
        dream.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(background.isAttachedToWindow());
    }
}
