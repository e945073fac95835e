/*
 * Checks the app's traffic with the voice desktop. Each Bundle the app sends to
 * VoiceDesktopService is recorded in its static commands list, which received() turns into
 * "type:value" strings, while broadcasts sent the other way change the setting screen's switches.
 * The last test calls VoiceAssistantController directly and records what it notifies its observers
 * for each player status and each recognised text.
 */
package com.lorvatec.www.backgroundmusic6.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lorvatec.www.backgroundmusic6.AudioHardware;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.SettingActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.other.szhklt.PlayerStatus;
import com.szhklt.VoiceAssistant.VoiceDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostedTestRunner.class)
public class VoiceAssistantControllerTest {

    /**
     * Idles first so sends still queued on the main looper are recorded. A menu bundle reports its
     * "action" value and every other type the value under the key named by its type, so
     * {type=sleeptime, sleeptime=30000} gives "sleeptime:30000".
     */
    private static List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> commands = new ArrayList<>();
        for (Bundle data : VoiceDesktopService.commands) {
            String type = data.getString("type");
            commands.add(type + ":" + data.getString(type.equals("menu") ? "action" : type));
        }
        return commands;
    }

    @Test
    public void voiceAssistantItemOpensThenExpandsAndCollapsesTheDesktopMenu() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        VoiceDesktopService.commands.clear();

        activity.findViewById(R.id.voice_assistant).performClick();
        // The list is not cleared between clicks, so the second assert holds both rounds: every
        // click opens the menu, then the first expands it and the second collapses it.
        assertEquals(Arrays.asList("menu:open", "menu:expand"), received());
        activity.findViewById(R.id.voice_assistant).performClick();
        assertEquals(Arrays.asList("menu:open", "menu:expand", "menu:open", "menu:collapse"), received());
    }

    @Test
    public void waitSleepTimeReachesTheDesktopInMilliseconds() {
        shadowOf(Looper.getMainLooper()).idle();
        VoiceDesktopService.commands.clear();

        // A wait time of 0 set in the app is expected to reach the desktop as 30000.
        MyApplication.getInstance().setWaitSleepTime(0);
        assertEquals(Arrays.asList("sleeptime:30000"), received());
    }

    @Test
    public void launchSendsTheStoredWaitTimeAndAPlayerStopMakesTheSourceSwitchesFollow() {
        // Nothing is cleared here, so the list holds only what was sent as the app started: the
        // stored wait time, 300000.
        assertEquals(Arrays.asList("sleeptime:300000"), received());

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        AudioHardware.parameters.put("linein", "1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.szhklt.VoiceAssistant.PLAYER_STATUS")
                .putExtra("type", 1).putExtra("status", "STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.bluetooth_audio_source_toggle).isEnabled());
        assertTrue(activity.findViewById(R.id.local_music_audio_source_toggle).isEnabled());
    }

    @Test
    public void statusesAndTextsMapToStateSleepModeAndPlaybackAction() {
        VoiceAssistantController controller = VoiceAssistantController.getInstance();
        List<String> notified = new ArrayList<>();
        controller.addObserver((o, arg) -> notified.add(arg instanceof VoiceAssistantController.StateHolder
                ? "enabled=" + ((VoiceAssistantController.StateHolder) arg).isEnabled() : arg.toString()));
        // The null status is passed too; six statuses give eight notifications, so some statuses
        // notify more than once. A StateHolder argument is recorded as enabled=<flag>, any other
        // by its toString().
        for (PlayerStatus status : new PlayerStatus[]{PlayerStatus.INIT, PlayerStatus.BUFFERING,
                PlayerStatus.PLAYING, PlayerStatus.PAUSE, PlayerStatus.STOP, null}) {
            controller.onPlayerStatus(null, status);
        }
        assertEquals(Arrays.asList("enabled=true", "enabled=true", "enabled=true", "ALARM", "enabled=false",
                "enabled=false", "STOP", "enabled=false"), notified);

        notified.clear();
        // Eight texts give six notifications in the order of the first six texts, so the weather
        // question and null notify nothing.
        for (String text : new String[]{"上一首", "播放上一曲", "下一首", "下一曲吧", "暂停播放", "播放音乐",
                "今天天气怎么样", null}) {
            controller.onTextResult(text);
        }
        assertEquals(Arrays.asList("PREVIOUS_SONG", "PREVIOUS_SONG", "NEXT_SONG", "NEXT_SONG", "PAUSE", "PLAY"),
                notified);
    }
}
