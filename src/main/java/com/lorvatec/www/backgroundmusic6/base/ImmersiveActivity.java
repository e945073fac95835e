/*
 * Base activity that keeps its window in sticky immersive full-screen mode and offers a loading
 * overlay. When the window gains focus, it registers itself as the system-UI listener and ORs the
 * immersive flags onto the decor view. When the bars come back, it schedules hideUiRunnable to
 * apply the flags again after 30 seconds. A subclass must call initWithLayout from its onCreate,
 * which then calls the subclass's initViews. showLoadingDialog and hideLoadingDialog share the
 * loadingDialog field, and while that field is set the back key does nothing.
 */
package com.lorvatec.www.backgroundmusic6.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.fragment.LoadingDialogFragment;

public abstract class ImmersiveActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {
    private static final String logTag = ImmersiveActivity.class.getSimpleName();
    /**
     * Delay before hiding the bars again after they reappear: 30000 ms = 30 s.
     */
    private final int hideDelayMillis = 30000;
    private Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            ImmersiveActivity.this.setSystemUiFlags(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * ORs the flags onto the current visibility instead of replacing it, so bits set elsewhere are
     * kept; does nothing when the window or decor view is null.
     */
    private void setSystemUiFlags(int flags) {
        Window window = getWindow();
        LogUtils.printDebugLog(logTag, " window: " + window);
        if (window != null) {
            View decorView = window.getDecorView();
            LogUtils.printDebugLog(logTag, " decorView: " + decorView);
            if (decorView != null) {
                int uiFlags = decorView.getSystemUiVisibility() | flags;
                decorView.setSystemUiVisibility(uiFlags);
                LogUtils.printDebugLog(logTag, " setSystemUIVisibility: " + uiFlags);
            }
        }
    }

    /**
     * Calls super.onCreate itself, so a subclass's onCreate should call this in place of
     * super.onCreate. initViews runs after setContentView, so the layout's views already exist.
     */
    protected void initWithLayout(Bundle savedInstanceState, int contentViewId) {
        super.onCreate(savedInstanceState);
        setContentView(contentViewId);
        // Makes the hardware volume keys adjust the music stream on this page.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initViews();
    }

    protected abstract void initViews();

    LoadingDialogFragment loadingDialog = null;

    /**
     * Shows at most one overlay: a second call while one is set does nothing, even with a
     * different message.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            FragmentManager manager= getSupportFragmentManager();
            loadingDialog = LoadingDialogFragment.newInstance(message);
            FragmentTransaction transaction = manager.beginTransaction();
            // 打开动画
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(android.R.id.content,
                    loadingDialog, "loading_dialog_tag").commit();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Removes the fragment it added, which the tag finds only once the add has run.
            getSupportFragmentManager().beginTransaction().remove(loadingDialog)
                    .commitAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading overlay is shown, back presses are ignored.
        if (loadingDialog == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Reschedules only when none of the immersive bits is set, i.e. the bars are visible.
        // Calling removeCallbacks first leaves a single pending hide, so repeated changes restart
        // the 30 s wait.
        if ((visibility & (View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) == 0) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    Handler handler = decorView.getHandler();
                    handler.removeCallbacks(hideUiRunnable);
                    handler.postDelayed(hideUiRunnable, hideDelayMillis);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns, the listener is attached again and the immersive flags are
        // applied at once.
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setOnSystemUiVisibilityChangeListener( this);
                    setSystemUiFlags(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
                }
            }
        }
    }
}
