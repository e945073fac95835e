/*
 * Lets the user pick one of six backgrounds and switch the system screen saver on or off. The six
 * theme views map one to one onto the main_background1 through main_background6 mipmaps. initViews
 * marks the view for the current ThemeManager background as selected, and a click moves the
 * selection and hands the new id to ThemeManager. The switch mirrors the "screensaver_enabled"
 * secure setting and writes it back.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.base.ThemeManager;

import java.util.Observable;
import java.util.Observer;

public class ThemeSettingActivity extends ImmersiveActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,  Observer {
    private static final String TAG = ThemeSettingActivity.class.getSimpleName();

    private ToggleButton screenSaverSwitch;
    private View themeView1, themeView2, themeView3, themeView4, themeView5, themeView6;
    /**
     * Holds the theme view currently drawn as selected; onClick clears it before selecting the
     * clicked view, so one view at a time shows as selected.
     */
    private View selectedThemeView;

    // Marks the theme view that matches the given background as selected
    private void markSelectedTheme(int backgroundId) {
        // The id is compared with each mipmap in turn; an id that matches none leaves the field as
        // it was.
        if (backgroundId == R.mipmap.main_background1) {
            selectedThemeView = themeView1;
        } else if (backgroundId == R.mipmap.main_background2) {
            selectedThemeView = themeView2;
        } else if (backgroundId == R.mipmap.main_background3) {
            selectedThemeView = themeView3;
        } else if (backgroundId == R.mipmap.main_background4) {
            selectedThemeView = themeView4;
        } else if (backgroundId == R.mipmap.main_background5) {
            selectedThemeView = themeView5;
        } else if (backgroundId == R.mipmap.main_background6) {
            selectedThemeView = themeView6;
        }
        if (selectedThemeView != null) {
            selectedThemeView.setSelected(true);
        }
    }


    @Override
    protected void initViews() {
        int backgroundId = ThemeManager.getInstance().getBackgroundId();
        findViewById(R.id.background).setBackgroundResource(backgroundId);

        screenSaverSwitch = (ToggleButton) findViewById(R.id.screen_saver_switch);
        themeView1 = findViewById(R.id.theme_1);
        themeView2 = findViewById(R.id.theme_2);
        themeView3 = findViewById(R.id.theme_3);
        themeView4 = findViewById(R.id.theme_4);
        themeView5 = findViewById(R.id.theme_5);
        themeView6 = findViewById(R.id.theme_6);
        themeView1.setOnClickListener(this);
        themeView2.setOnClickListener(this);
        themeView3.setOnClickListener(this);
        themeView4.setOnClickListener(this);
        themeView5.setOnClickListener(this);
        themeView6.setOnClickListener(this);
        markSelectedTheme(backgroundId);
        try {
            // getInt without a default throws SettingNotFoundException when the key has never been
            // stored; the switch then keeps the state from its layout.
            if (Settings.Secure.getInt(getContentResolver(), "screensaver_enabled") == 1) {
                screenSaverSwitch.setChecked(true);
            } else {
                screenSaverSwitch.setChecked(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The listener is attached after the switch shows the stored setting, so showing it
        // writes nothing; the saved state restored later can still fire onCheckedChanged and write
        // the settings back.
        screenSaverSwitch.setOnCheckedChangeListener(this);
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Turning the switch on also sets activation on dock and on sleep; turning it off
            // clears only the enabled flag and leaves those two unchanged. Writing Settings.Secure
            // requires the WRITE_SECURE_SETTINGS permission.
            Settings.Secure.putInt(getContentResolver(), "screensaver_enabled", 1);
            Settings.Secure.putInt(getContentResolver(), "screensaver_activate_on_dock", 1);
            Settings.Secure.putInt(getContentResolver(), "screensaver_activate_on_sleep", 1);
        } else {
            Settings.Secure.putInt(getContentResolver(), "screensaver_enabled", 0);
        }
    }


    @Override public void onClick(View v) {
        // Clearing the old selection first keeps a single selected view. This screen's background
        // changes only when ThemeManager calls update back.
        selectedThemeView.setSelected(false);
        selectedThemeView = v;
        selectedThemeView.setSelected(true);
        if (v == themeView1) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background1);
        } else if (v == themeView2) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background2);
        } else if (v == themeView3) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background3);
        } else if (v == themeView4) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background4);
        } else if (v == themeView5) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background5);
        } else if (v == themeView6) {
            ThemeManager.getInstance().setBackgroundId(R.mipmap.main_background6);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.theme_setting_layout);
        // Added here and removed in onDestroy, so the shared ThemeManager drops this activity when
        // the activity is destroyed.
        ThemeManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Repaints this screen's background when an Integer id arrives, for example just after a
        // theme click here sets a new background.
        if (data != null && (data instanceof Integer)) {
            findViewById(R.id.background).setBackgroundResource(((Integer) data).intValue());
        }
    }
}
