/*
 * Offers Wi-Fi and Ethernet entries that open the matching system settings screens and mark the
 * last tapped entry as selected. selectedId is kept in the fragment, so onResume applies the
 * highlight again when the user comes back from settings.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatec.www.backgroundmusic6.R;

public class NetworkSettingFragment extends Fragment implements View.OnClickListener {
    private int[] settingIds = {R.id.wifi_setting, R.id.ethernet_setting};
    /**
     * Starts at 0, which matches neither entry, so the first onResume clears both highlights.
     */
    private int selectedId;

    private void highlightSelected(int id) {
        if (!isAdded()) {
            return;
        }
        selectedId = id;
        View rootView = getView();
        // Exactly one entry is selected when id matches one of them. Otherwise all entries are
        // cleared.
        for (int settingId : settingIds) {
            View childView = rootView.findViewById(settingId);
            if (id == settingId) {
                childView.setSelected(true);
            } else {
                childView.setSelected(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.network_setting_layout, container, false);
        rootView.findViewById(R.id.wifi_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ethernet_setting).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.wifi_setting) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.ethernet_setting) {
            startActivity(new Intent("android.settings.ETHERNET_SETTINGS"));
        }
        // The highlight is recorded after the settings screen is launched and is applied again by
        // onResume on return.
        highlightSelected(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightSelected(selectedId);
    }
}
