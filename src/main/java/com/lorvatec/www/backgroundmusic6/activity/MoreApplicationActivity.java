/*
 * Shows installed applications in a six-column grid and launches the one the user clicks. The list
 * comes from AppUtils and goes to AppListAdapter, which reports clicks back through onItemClick. A
 * focus highlight moves to each newly focused view outside touch mode and is hidden when touch
 * mode starts. The background is redrawn whenever ThemeManager posts a new background id.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.adapter.AppListAdapter;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;
import com.lorvatec.www.backgroundmusic6.view.ViewTransitionHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MoreApplicationActivity extends ImmersiveActivity implements ViewTreeObserver.OnGlobalFocusChangeListener,
        ViewTreeObserver.OnTouchModeChangeListener, AppListAdapter.ItemClickListener, Observer {
    private static final String TAG = MoreApplicationActivity.class.getSimpleName();

    private View focusView;

    private RecyclerView appList;

    @Override
    public void onItemClick(ApplicationInfo appInfo, View view, int position) {
        // Apps for which AppUtils returns no launch intent are ignored, so clicking them does
        // nothing.
        Intent intent = AppUtils.getLaunchIntent(appInfo.packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.background).setBackgroundResource(ThemeManager.getInstance().getBackgroundId());

        appList = (RecyclerView) findViewById(R.id.application_list);
        appList.setLayoutManager(new GridLayoutManager(this, 6));
        // The second argument is passed as true; what it filters is decided inside AppUtils.
        List<ApplicationInfo> applicationInfos = AppUtils.getInstalledApps(this, true);
        AppListAdapter appAdapter = new AppListAdapter(this, applicationInfos, R.layout.application_list_item_layout);
        appList.setAdapter(appAdapter);
        appAdapter.setItemClickListener(this);

        focusView = findViewById(R.id.focus_view);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnTouchModeChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.more_application_layout);
        // Added here and removed in onDestroy, so the ThemeManager singleton keeps no reference to
        // a destroyed activity.
        ThemeManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // The logged touch-mode flag is null when focus leaves the window and newFocus is null.
        LogUtils.printDebugLog(TAG, " oldFocus: " + oldFocus + " newFocus: " + newFocus + " isInTouchMode: " + (newFocus == null ? null : newFocus.isInTouchMode()));
        if (newFocus != null && !newFocus.isInTouchMode()) {
            ViewTransitionHelper.getInstance().transitionToView(focusView, newFocus, 20, 20);
        }
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (isInTouchMode && focusView != null) {
            focusView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only an Integer notification is taken as a background resource id; anything else leaves
        // the background unchanged.
        if (data != null && (data instanceof Integer)) {
            findViewById(R.id.background).setBackgroundResource(((Integer) data).intValue());
        }
    }
}
