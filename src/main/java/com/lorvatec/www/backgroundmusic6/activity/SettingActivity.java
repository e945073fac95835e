/*
 * Hosts SettingFragment in the content panel and receives its callbacks through the
 * SettingFragment.SettingListener interface.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.fragment.SettingFragment;

public class SettingActivity extends ImmersiveActivity implements SettingFragment.SettingListener {

    @Override
    protected void initViews() {
        SettingFragment fragment = new SettingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_panel, fragment, "setting_page_tag").commit();
        // commit only schedules the transaction, so the listener is already set when the fragment
        // is attached.
        fragment.setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.setting_activity);
    }
}
