package com.lorvatec.www.backgroundmusic6.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.SettingActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.szhklt.VoiceAssistant.VoiceDesktopService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostedTestRunner.class)
public class VoiceAssistantControllerTest {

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
        assertEquals(Arrays.asList("menu:open", "menu:expand"), received());
        activity.findViewById(R.id.voice_assistant).performClick();
        assertEquals(Arrays.asList("menu:open", "menu:expand", "menu:open", "menu:collapse"), received());
    }

    @Test
    public void waitSleepTimeReachesTheDesktopInMilliseconds() {
        shadowOf(Looper.getMainLooper()).idle();
        VoiceDesktopService.commands.clear();

        MyApplication.getInstance().setWaitSleepTime(0);
        assertEquals(Arrays.asList("sleeptime:30000"), received());
    }
}
