/*
 * Checks the screen saver settings screen: its radio buttons for the wait time and its lockable
 * city field. The wait time and city are read back from the application object the screen stores
 * them in. One test walks through choosing a time, unlocking, saving and rejecting a city,
 * including a tip dialog that survives recreation. The other maps every stored time to its button
 * and back, and checks that an unmatched time checks nothing.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostedTestRunner.class)
public class ScreenSaverSettingActivityTest {
    /**
     * BUTTONS and SECONDS are parallel arrays: the button at index i stands for the wait time in
     * seconds at the same index, e.g. minute_8 with 480.
     */
    private static final int[] BUTTONS = {R.id.second_30, R.id.minute_1, R.id.minute_2,
            R.id.minute_5, R.id.minute_8, R.id.minute_10, R.id.minute_30, R.id.unlimited};
    private static final int[] SECONDS = {30, 60, 120, 300, 480, 600, 1800, 2147483};
    private final MyApplication app = MyApplication.getInstance();

    private static boolean checked(ScreenSaverSettingActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void waitTimeIsStoredAndTheCityIsSavedTrimmedOnceUnlocked() {
        ActivityController<ScreenSaverSettingActivity> controller =
                Robolectric.buildActivity(ScreenSaverSettingActivity.class).setup();
        ScreenSaverSettingActivity activity = controller.get();
        // With no time chosen in this test, 5 minutes is checked; clicking 10 minutes stores 600
        // seconds and unchecks it, as in a radio group.
        assertTrue(checked(activity, R.id.minute_5));
        activity.findViewById(R.id.minute_10).performClick();
        assertEquals(600, app.getWaitSleepTime());
        assertFalse(checked(activity, R.id.minute_5));

        EditText city = activity.findViewById(R.id.sell_city);
        assertEquals("深圳", city.getText().toString());
        // The city field starts locked; a click unlocks it, and saving stores the text trimmed ("
        // 上海 " becomes "上海") and locks the field again.
        assertFalse(city.isFocusable());
        city.performClick();
        city.setText("  上海 ");
        activity.findViewById(R.id.save).performClick();
        assertEquals("上海", app.getSellCity());
        assertFalse(city.isFocusable());

        city.performClick();
        // Blank input: save adds a dialog fragment under the tag "tip_dialog", keeps the stored
        // city and leaves the field unlocked for another try.
        city.setText("   ");
        activity.findViewById(R.id.save).performClick();
        // Fragment transactions are committed later, so they are run now before the tag lookup.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tip_dialog"));
        assertEquals("上海", app.getSellCity());
        assertTrue(city.isFocusable());
        // the tip comes back with its message when the screen is recreated
        DialogFragment tip = (DialogFragment) controller.recreate().get().getSupportFragmentManager()
                .findFragmentByTag("tip_dialog");
        assertEquals(app.getString(R.string.input_sell_city_param_is_empty),
                shadowOf((AlertDialog) tip.getDialog()).getMessage().toString());
    }

    @Test
    public void everyWaitTimeMapsToItsButtonBothWays() {
        // Each round stores SECONDS[i], opens a fresh screen and expects BUTTONS[i] checked, then
        // clicks the next button and expects its seconds stored; the modulo wraps the last round
        // to index 0, so unlimited leads back to 30 seconds.
        for (int i = 0; i < BUTTONS.length; i++) {
            app.setWaitSleepTime(SECONDS[i]);
            ScreenSaverSettingActivity activity = Robolectric.setupActivity(ScreenSaverSettingActivity.class);
            assertTrue(checked(activity, BUTTONS[i]));
            int next = (i + 1) % BUTTONS.length;
            activity.findViewById(BUTTONS[next]).performClick();
            assertEquals(SECONDS[next], app.getWaitSleepTime());
        }
        // a stored time that is none of the buttons checks none
        app.setWaitSleepTime(45);
        // 45 seconds matches no entry in SECONDS, so every button must be unchecked.
        ScreenSaverSettingActivity activity = Robolectric.setupActivity(ScreenSaverSettingActivity.class);
        for (int id : BUTTONS) {
            assertFalse(checked(activity, id));
        }
    }
}
