/*
 * Shows the installed apps in a vertical list with dividers and, when one is tapped, hands its
 * package name and the category fixed at creation to a listener. Build it with create(), which
 * sets the listener and category. onCreateView then loads the app list, attaches the adapter and
 * registers the fragment for item clicks, and onItemClick forwards each tap to the listener.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.adapter.AppListAdapter;
import com.lorvatec.www.backgroundmusic6.listener.AppSelectListener;

import java.util.List;

@SuppressLint("ValidFragment")
public class ApplicationSelectFragment extends Fragment implements AppListAdapter.ItemClickListener {
    private AppCategory category;
    private RecyclerView appList;
    private AppSelectListener listener;

    /**
     * A picker that reports the app chosen for the given category to the listener.
     */
    public static ApplicationSelectFragment create(AppSelectListener listener, AppCategory category) {
        // Listener and category are plain fields, not arguments. A fragment that the system
        // recreates through the no-arg constructor has both null, and onItemClick then skips the
        // report.
        ApplicationSelectFragment fragment = new ApplicationSelectFragment();
        fragment.listener = listener;
        fragment.category = category;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflation is given no parent, so the layout is not attached to container here.
        View rootView = inflater.inflate(R.layout.selecting_other_application_layout, null);
        Activity activity = getActivity();
        appList = (RecyclerView) rootView.findViewById(R.id.application_list);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the decoration's default line between rows.
        itemDecoration.setDrawable(activity.getResources().getDrawable(R.mipmap.line970));
        appList.addItemDecoration(itemDecoration);
        appList.setLayoutManager(new LinearLayoutManager(activity));
        // The app list is read once for each view creation, on the thread that calls onCreateView.
        List<ApplicationInfo> installedApps = AppUtils.getInstalledApps(activity, true);
        AppListAdapter adapter = new AppListAdapter(activity, installedApps, R.layout.selecting_other_application_list_item_layout);
        appList.setAdapter(adapter);
        // Until this listener is set, taps on rows are not reported to onItemClick.
        adapter.setItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(ApplicationInfo itemData, View view, int position) {
        // With no listener the tap is ignored, and the category is never reported.
        if (listener != null) {
            listener.onAppSelected(category, itemData.packageName);
        }
    }

    /**
     * Tells the listener which slot the chosen app is for. It is returned unchanged with the
     * package name.
     */
    public enum AppCategory {
        ONLINE_MUSIC, ONLINE_VIDEO, CUSTOMIZE_1, CUSTOMIZE_2, ONLINE_BROADCASTING_STATION, KARAOKE
    }
}
