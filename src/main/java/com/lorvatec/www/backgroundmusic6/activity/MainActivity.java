/*
 * Runs the main screen: a three-page ViewPager with radio-button tab indicators, a loading dialog
 * kept up while the system boots and scans media, a focus highlight that follows key focus, and a
 * background that follows the theme. initViews starts a Handler poll that checks boot status, then
 * media-scan status, each every 500 ms, and hides the dialog when both checks end. The pager's
 * scroll state decides whether key events are dispatched. ThemeManager notifications replace the
 * background resource.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.MediaScannerUtils;
import com.lorvatec.www.backgroundmusic6.Utility.SystemStatus;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;
import com.lorvatec.www.backgroundmusic6.listener.Validator;
import com.lorvatec.www.backgroundmusic6.fragment.AudioSettingFragment;
import com.lorvatec.www.backgroundmusic6.fragment.ExtendPageFragment;
import com.lorvatec.www.backgroundmusic6.fragment.HomeFragment;
import com.lorvatec.www.backgroundmusic6.view.ViewTransitionHelper;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends ImmersiveActivity implements ViewPager.OnPageChangeListener,
        ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnTouchModeChangeListener, Observer {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Builds pages by position: 0 is the home page, 1 the audio settings page, and any other
     * position the extend page. getCount limits positions to 0 through 2. FragmentPagerAdapter
     * calls getItem only when it has no fragment for that position yet.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return HomeFragment.newInstance(position);
            } else if (position == 1){
                return AudioSettingFragment.newInstance(position);
            } else {
                return ExtendPageFragment.newInstance(position);
            }
        }

        @Override public int getCount() {
            return 3;
        }
    }

    private ViewPager viewPager;
    private View focusView;
    /**
     * Holds the last scroll state reported by the pager; dispatchKeyEvent passes keys on only
     * while this is SCROLL_STATE_IDLE.
     */
    private int pageScrollState;

    /**
     * Ends the boot poll and starts the scan poll. While MediaScannerUtils.isExternalVolumeReady
     * returns true, message 2 keeps being re-posted; once it returns false, onMediaScanCompleted
     * runs immediately.
     */
    private void onBootCompleted() {
        LogUtils.printDebugLog(TAG, "\u5f00\u673a\u5b8c\u6210");
        // Removing any queued what-1 message stops a pending boot check from calling this method a
        // second time.
        handler.removeMessages(1);
        if (MediaScannerUtils.isExternalVolumeReady()) {
            handler.sendEmptyMessageDelayed(2, 500);
            LogUtils.printDebugLog(TAG, "mediaScanner \u6b63\u5728\u626b\u63cf ");
        } else {
            onMediaScanCompleted();
        }
    }

    private void onMediaScanCompleted() {
        LogUtils.printDebugLog(TAG, "\u626b\u63cf\u5b8c\u6210");
        // Clears any queued scan check so completion is not handled again after the dialog is
        // hidden.
        handler.removeMessages(2);
        hideLoadingDialog();
    }

    private void initPages() {

        ThemeManager.getInstance().addObserver(this);

        findViewById(R.id.background).setBackgroundResource(ThemeManager.getInstance().getBackgroundId());

        viewPager = (ViewPager) findViewById(R.id.pages);
        // A limit of 2 with three pages keeps every fragment alive whichever page is shown, so
        // switching pages never recreates one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);

        RadioButton tab1 = (RadioButton) findViewById(R.id.page_indicator_tab1);
        tab1.setChecked(true);

        focusView = findViewById(R.id.focus_view);
        pageScrollState = ViewPager.SCROLL_STATE_IDLE;
        // Listening on the decor view's tree observer catches focus moves and touch-mode switches
        // anywhere in the window, including inside the page fragments.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnTouchModeChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio-button indicator in step when the page changes by swipe or by key; any
     * position above 1 selects the third tab.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            RadioButton tab1 = (RadioButton) findViewById(R.id.page_indicator_tab1);
            tab1.setChecked(true);
        } else if (position == 1) {
            RadioButton tab2 = (RadioButton) findViewById(R.id.page_indicator_tab2);
            tab2.setChecked(true);
        } else {
            RadioButton tab3 = (RadioButton) findViewById(R.id.page_indicator_tab3);
            tab3.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrollState = state;
    }


    // Key events are consumed unless the pager is attached and idle
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For example, during a swipe the state is DRAGGING or SETTLING, so a key press returns
        // true without being delivered and cannot move focus mid-scroll. Keys are also swallowed
        // while viewPager is still unset.
        if (viewPager != null && viewPager.isAttachedToWindow() && pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            return  super.dispatchKeyEvent(event);
        }
        return  true;
    }

    // Polls every 500 ms until booting (what 1) and media scanning (what 2) have finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    if (SystemStatus.isBootAnimationRunning()) {
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        onBootCompleted();
                    }
                } else if (msg.what == 2) {
                    if (MediaScannerUtils.isExternalVolumeReady()) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else {
                        onMediaScanCompleted();
                    }
                }
            }
            // Returning true marks the message as handled, so Handler's own handleMessage is not
            // called as well.
            return true;
        }
    });

    @Override
    protected void initViews() {
        // While the system is shutting down, the dialog is shown and no poll starts, so it stays
        // up. During the boot animation, the boot poll begins. Otherwise boot handling runs at
        // once.
        if (SystemStatus.isShuttingDown()) {
            showLoadingDialog(getString(R.string.shutting_tip));
            LogUtils.printDebugLog(TAG, "\u6b63\u5728\u5173\u673a...");
        } else  if (SystemStatus.isBootAnimationRunning()) {
            showLoadingDialog(getString(R.string.initialization_tip));
            handler.sendEmptyMessageDelayed(1, 500);
            LogUtils.printDebugLog(TAG, "\u6b63\u5728\u5f00\u673a...");
        } else {
            onBootCompleted();
        }
    }

    @Override public void onBackPressed() {
        Fragment fragment  = getSupportFragmentManager().findFragmentById(R.id.content_panel);
        boolean canGoBack;
        // A fragment that implements Validator and reports isValid() as true blocks Back; in every
        // other case Back is allowed.
        if (fragment != null && fragment instanceof Validator && ((Validator)fragment).isValid()) {
            canGoBack = false;
        } else {
            canGoBack = true;
        }
        LogUtils.printDebugLog(" canGoBack: " + canGoBack);
        if (canGoBack) {
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            LogUtils.printDebugLog(TAG, "entryCount: " + entryCount);
            // With an empty back stack, Back does nothing, so this screen is never finished by the
            // Back key.
            if (entryCount > 0) {
                super.onBackPressed();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.activity_main);
        initPages();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().deleteObserver(this);
        // The boot and scan polls stop with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        LogUtils.printDebugLog(TAG, " oldFocus: " + oldFocus + " newFocus: " + newFocus);
        // Focus changes made in touch mode are skipped, matching onTouchModeChanged hiding the
        // highlight; the two 20 values are passed to ViewTransitionHelper unchanged.
        if (newFocus != null && !newFocus.isInTouchMode()) {
            ViewTransitionHelper.getInstance().transitionToView(focusView, newFocus, 20, 20);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.printDebugLog(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.printDebugLog(TAG, "onResume");
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        LogUtils.printDebugLog(TAG, " isInTouchMode: " + isInTouchMode);
        // Only entering touch mode hides the highlight; nothing in this method shows it again.
        if (isInTouchMode && focusView != null) {
            focusView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Integer payloads are applied, as background resource ids; any other notification is
        // ignored.
        if (data != null && (data instanceof Integer)) {
            findViewById(R.id.background).setBackgroundResource(((Integer) data).intValue());
        }
    }
}
