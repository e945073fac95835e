package com.lorvatec.www.backgroundmusic6.other;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceAssistantBridge;

import java.util.Observable;

/**
 * Forwards menu and sleep commands to VoiceAssistantBridge. Each call is a no-op while no bridge
 * is held.
 */
public class VoiceAssistantController extends Observable {

    private static VoiceAssistantController instance;
    private static final String logTag = VoiceAssistantController.class.getSimpleName();

    private VoiceAssistantBridge voiceSdk;      //语音桌面与应用的类桥梁

    private VoiceAssistantController() {
        voiceSdk = VoiceAssistantBridge.getInstance();
    }

    public static VoiceAssistantController getInstance() {
        if (instance == null) {
            instance = new VoiceAssistantController();
        }
        return instance;
    }
    /**
     * Converts seconds to milliseconds, e.g. 30 gives 30000. The product is int, so it overflows
     * above 2147483 seconds.
     */
    public void sleep(int sleepTime) {
        LogUtils.printDebugLog(logTag, " sleepTime: " + sleepTime + " voiceAssistantSDK: " + voiceSdk);
        if (voiceSdk != null) {
            voiceSdk.setSleepTime(1000 * sleepTime);
        }
    }

    public void openMenu2() {
        LogUtils.printDebugLog(logTag, " openMenu() voiceAssistantSDK: " + voiceSdk);
        if (voiceSdk != null) {
            voiceSdk.openMenu();
        }
    }

    public void expandMenu() {
        if (voiceSdk != null) {
            voiceSdk.expandMenu();
        }
    }

    public void collapseMenu() {
        if (voiceSdk != null) {
            voiceSdk.collapseMenu();

        }
    }

    public class StateHolder {
        private boolean enabled;
        public boolean isEnabled() {
            return enabled;
        }
    }

    public enum PlaybackAction {
        PREVIOUS_SONG,
        PAUSE,
        PLAY,
        NEXT_SONG
    }

    public enum SleepMode {
        ALARM,
        STOP
    }

}
