/*
 * Shows a page of six tiles, each mapped by view identity to an action in onClick. Four of them
 * launch other installed apps by package name through AppUtils. The other two open the in-app
 * theme settings or start an update check.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.Utility.UpdateChecker;
import com.lorvatec.www.backgroundmusic6.activity.ThemeSettingActivity;

public class ExtendPageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ExtendPageFragment.class.getSimpleName();

    private View wirelessControl;

    private View timedShutdown;

    private View themeSetting;

    private View fileManage;

    private View systemSetting;

    private View checkUpdate;

    /**
     * Does nothing when AppUtils returns no launch intent, so a tap for an app that cannot be
     * launched is silently ignored.
     */
    private void launchApp(String packageName) {
        Intent intent = AppUtils.getLaunchIntent(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Stores the given number under "num" in the fragment arguments, so it survives fragment
     * recreation.
     */
    public static ExtendPageFragment newInstance(int num) {
        ExtendPageFragment f = new ExtendPageFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.extend_page_layout, container, false);
        wirelessControl = rootView.findViewById(R.id.wireless_control);
        timedShutdown = rootView.findViewById(R.id.timed_shutdown);
        themeSetting = rootView.findViewById(R.id.theme_setting);
        fileManage = rootView.findViewById(R.id.file_manage);
        systemSetting = rootView.findViewById(R.id.system_setting);
        checkUpdate = rootView.findViewById(R.id.check_update);
        wirelessControl.setOnClickListener(this);
        timedShutdown.setOnClickListener(this);
        themeSetting.setOnClickListener(this);
        fileManage.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Compares against the view references captured in onCreateView, so a tap on any other
        // view falls through with no action.
        if (view == wirelessControl) {
            launchApp("com.ecloud.eshare.server");
        } else if (view == timedShutdown) {
            launchApp("com.dfzt.timerswitch");
        } else if (view == themeSetting) {
            startActivity(new Intent(getContext(), ThemeSettingActivity.class));
        } else if (view == fileManage) {
            launchApp("com.dfzt.filemanager.main");
        } else if (view == systemSetting) {
            launchApp("com.dfzt.commonsettings");
        } else if (view == checkUpdate) {
            UpdateChecker.checkUpdate(getContext());
        }
    }
}
