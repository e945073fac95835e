/*
 * Shows a full-screen dream with the theme's background and a running clock, and any key press
 * ends it.
 */
package com.lorvatec.www.backgroundmusic6.service;

import android.service.dreams.DreamService;
import android.view.KeyEvent;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;
import com.lorvatec.www.backgroundmusic6.view.ClockView;

public class ScreenSaverService extends DreamService {

    private ClockView clockView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key closes the dream, including the first one. The event then still goes on to the
        // default dispatch.
        finish();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFullscreen(true);
        setContentView(R.layout.screen_saver_layout);
        findViewById(R.id.background).setBackgroundResource(ThemeManager.getInstance()
                .getBackgroundId());
        clockView = (ClockView) findViewById(R.id.clock_view);
        // The animation starts only once the layout is in the window, and onDetachedFromWindow
        // stops it.
        clockView.startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the clock's endlessly repeating animator, so it stops invalidating a view that
        // is no longer in the window.
        clockView.stopAnimation();
    }
}
