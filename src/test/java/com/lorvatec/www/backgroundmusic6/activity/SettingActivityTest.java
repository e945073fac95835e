/*
 * Checks the settings screen's item list and its audio source toggles. Each item either starts
 * another screen or shows a panel in place, and the clicked item stays highlighted through its
 * selected state. The second test drives the "linein" value in AudioHardware.parameters through
 * the toggles, starting from an unknown state and including a change made outside the screen that
 * reaches it as an observer.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.AudioHardware;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    /**
     * Clicks a view, idles the main looper 300 ms so posted work runs, and returns whether the
     * view ended up selected, which is how the highlight is checked.
     */
    private boolean click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return view.isSelected();
    }

    /**
     * Names the next started activity by its action, or by its short class name when the intent
     * has no action; getNextStartedActivity removes the intent from the queue, so each call sees
     * the following start.
     */
    private String started() {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() != null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void settingItemsOpenTheirScreensAndTheClickedOneStaysHighlighted() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(click(R.id.system_setting));
        assertEquals(Settings.ACTION_SETTINGS, started());
        click(R.id.display_setting);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, started());
        click(R.id.screen_saver_settings);
        assertEquals(".activity.ScreenSaverSettingActivity", started());
        click(R.id.related_introduction);
        assertEquals(".activity.BusinessPromotionActivity", started());
        // The peripheral item is selected even though its app is missing: a toast tells so, and
        // the highlight leaves the item clicked before.
        assertTrue(click(R.id.peripheral_setting));
        assertEquals("未安装外设设置应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.related_introduction).isSelected());

        // Voice help shows a two-page example pager in place; the counter follows the current
        // page, and back returns with voice help still highlighted.
        click(R.id.voice_help);
        TextView counter = activity.findViewById(R.id.page_number_tip);
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) activity.findViewById(R.id.example_content_pager)).setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.voice_help).isSelected());

        // Network setting shows its own sub-items; after a click on Wi-Fi, it alone among them is
        // highlighted.
        click(R.id.network_setting);
        assertTrue(click(R.id.wifi_setting));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started());
        assertFalse(activity.findViewById(R.id.ethernet_setting).isSelected());
    }

    @Test
    public void audioSourceTogglesSwitchLineInAndDisableTheCurrentSource() {
        // Removing "linein" before the screen starts leaves the line-in state unknown.
        AudioHardware.parameters.remove("linein");
        activity = Robolectric.setupActivity(SettingActivity.class);
        // an unknown line-in state disables every toggle, and a disabled one switches nothing
        assertFalse(enabled(R.id.local_music_audio_source_toggle) || enabled(R.id.aux_audio_source_toggle));
        click(R.id.bluetooth_audio_source_toggle);
        assertFalse(AudioHardware.parameters.containsKey("linein"));
        // a switch made elsewhere (the Bluetooth page) reaches the screen as an observer
        LineInManager.getInstance().stop();
        // After stop() the local-music toggle is disabled as the current source.
        assertFalse(enabled(R.id.local_music_audio_source_toggle));

        // From here each toggle writes its own value to "linein" (Bluetooth "1", aux "2", local
        // music "0") and disables itself as the current source while the other two stay enabled.
        click(R.id.bluetooth_audio_source_toggle);
        assertEquals("1", AudioHardware.parameters.get("linein"));
        assertFalse(enabled(R.id.bluetooth_audio_source_toggle));
        assertTrue(enabled(R.id.local_music_audio_source_toggle) && enabled(R.id.aux_audio_source_toggle));
        assertTrue(activity.findViewById(R.id.audio_source_switch_panel).isSelected());
        click(R.id.aux_audio_source_toggle);
        assertEquals("2", AudioHardware.parameters.get("linein"));
        assertFalse(enabled(R.id.aux_audio_source_toggle));
        click(R.id.local_music_audio_source_toggle);
        assertEquals("0", AudioHardware.parameters.get("linein"));
        assertTrue(enabled(R.id.bluetooth_audio_source_toggle) && enabled(R.id.aux_audio_source_toggle));
    }
}
