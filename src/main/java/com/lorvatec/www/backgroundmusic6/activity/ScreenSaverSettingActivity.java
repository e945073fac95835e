/*
 * Lets the user choose the screen saver wait time from eight radio buttons and set a sell city,
 * both stored through MyApplication. initViews checks the button that matches the stored seconds
 * value, and onCheckedChanged writes the seconds for whichever button becomes checked. When a city
 * is stored, the city field starts read-only; clicking it makes it editable and opens the
 * keyboard. Save stores the trimmed text and locks the field again.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.KeyboardUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.MessageDialogFragment;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;

public class ScreenSaverSettingActivity  extends ImmersiveActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText cityEditText;

    /**
     * Clearing both focus flags stops the field from taking focus by touch or key, so it shows the
     * stored city read-only; it still receives clicks, which onClick uses to unlock it.
     */
    private void disableEditing() {
        cityEditText.setFocusable(false);
        cityEditText.setFocusableInTouchMode(false);
    }

    private void enableEditing() {
        Editable city = cityEditText.getText();
        // Puts the cursor at the trimmed length; for example, "abc  " (5 chars) puts it at 3, and
        // null or blank text puts it at 0.
        cityEditText.setSelection(city != null ? city.toString().trim().length() : 0);
        cityEditText.setFocusableInTouchMode(true);
        cityEditText.setFocusable(true);
    }

    // Sleep times are in seconds; 2147483 stands for unlimited
    @Override
    protected void initViews() {
        int sleepTimeIntValue = MyApplication.getInstance().getWaitSleepTime();
        LogUtils.printDebugLog("ScreenSaverSettingActivity", " sleepTimeIntValue: " + sleepTimeIntValue);
        // A stored value that matches none of the eight leaves every button unchecked.
        if (sleepTimeIntValue == 30) {
            ((RadioButton)findViewById(R.id.second_30)).setChecked(true);
        } else if (sleepTimeIntValue == 60){
            ((RadioButton)findViewById(R.id.minute_1)).setChecked(true);
        } else if (sleepTimeIntValue == 120){
            ((RadioButton)findViewById(R.id.minute_2)).setChecked(true);
        } else if (sleepTimeIntValue == 300){
            ((RadioButton)findViewById(R.id.minute_5)).setChecked(true);
        } else if (sleepTimeIntValue == 480){
            ((RadioButton)findViewById(R.id.minute_8)).setChecked(true);
        } else if (sleepTimeIntValue == 600){
            ((RadioButton)findViewById(R.id.minute_10)).setChecked(true);
        } else if (sleepTimeIntValue == 1800){
            ((RadioButton)findViewById(R.id.minute_30)).setChecked(true);
        } else if (sleepTimeIntValue == 2147483){
            ((RadioButton)findViewById(R.id.unlimited)).setChecked(true);
        }
    }

    /**
     * Only the newly checked button acts, because the button losing its check also fires with
     * isChecked false. An unknown id keeps the current stored time, so the setter receives the
     * same value back.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            int time = MyApplication.getInstance().getWaitSleepTime();
            if (id == R.id.second_30) {
                time = 30;
            } else if (id == R.id.minute_1) {
                time = 60;
            } else if (id == R.id.minute_2) {
                time = 120;
            } else if (id == R.id.minute_5) {
                time = 300;
            } else if (id == R.id.minute_8) {
                time = 480;
            } else if (id == R.id.minute_10) {
                time = 600;
            } else if (id == R.id.minute_30) {
                time = 1800;
            } else if (id == R.id.unlimited) {
                time = 2147483;
            }
            MyApplication.getInstance().setWaitSleepTime(time);
        }
    }

    @Override
    public void onClick(View v) {
        int id  = v.getId();
        // The EditText itself has the sell_city id, so this branch runs when the read-only field
        // is clicked.
        if (id == R.id.sell_city) {
            enableEditing();
            KeyboardUtils.showSoftInput(cityEditText);
        } else if (id == R.id.save) {
            Editable city = cityEditText.getText();
            // An empty or blank field shows a dialog and stays editable.
            if (city == null || city.toString().trim().length() == 0) {
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment(R.string.input_sell_city_param_is_empty);
                messageDialogFragment.show(getSupportFragmentManager(), "tip_dialog");
            } else {
                // The city is trimmed before storing, so stored values never carry leading or
                // trailing spaces.
                MyApplication.getInstance().setSellCity(city.toString().trim());
                disableEditing();
                KeyboardUtils.hideSoftInput(cityEditText);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.screen_saver_settings_layout);
        cityEditText = (EditText) findViewById(R.id.sell_city);
        cityEditText.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        ((RadioButton)findViewById(R.id.second_30)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_1)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_2)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_5)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_8)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_10)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.minute_30)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.unlimited)).setOnCheckedChangeListener(this);

        String sellCity = MyApplication.getInstance().getSellCity();
        // With no stored city, the field keeps its default focusability, so it can be typed into
        // straight away.
        if (sellCity != null) {
            cityEditText.setText(sellCity);
            disableEditing();
        }
    }
}
