package com.lorvatec.www.backgroundmusic6.other;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.other.szhklt.PlayerStatus;
import com.lorvatec.www.backgroundmusic6.other.szhklt.PlayerStatusListener;
import com.lorvatec.www.backgroundmusic6.other.szhklt.TextResultListener;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceAssistantBridge;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceChannel;

import java.util.Observable;

/**
 * Forwards menu and sleep commands to VoiceAssistantBridge. Each call is a no-op while no bridge
 * is held.
 * <p>
 * The voice desktop's broadcasts come back as observer notifications, whatever the channel:
 * a player status notifies a StateHolder, enabled for INIT, BUFFERING and PLAYING and not for
 * PAUSE, STOP or an unknown status; then PLAYING also notifies SleepMode.ALARM and STOP
 * SleepMode.STOP. A text result containing 上一首 or 上一曲 notifies PlaybackAction.PREVIOUS_SONG,
 * 下一首 or 下一曲 NEXT_SONG, 暂停 PAUSE, else 播放 PLAY; any other text, or none, notifies nothing.
 */
public class VoiceAssistantController extends Observable implements PlayerStatusListener,
        TextResultListener {

    private static VoiceAssistantController instance;
    private static final String logTag = VoiceAssistantController.class.getSimpleName();

    private VoiceAssistantBridge voiceSdk;      //语音桌面与应用的类桥梁

    private VoiceAssistantController() {
        voiceSdk = VoiceAssistantBridge.getInstance();
        voiceSdk.statusListener = this;
        voiceSdk.textListener = this;
    }

    private void notifyChanged(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    @Override
    public void onPlayerStatus(VoiceChannel channel, PlayerStatus status) {
        StateHolder holder = new StateHolder();
        holder.enabled = status == PlayerStatus.INIT || status == PlayerStatus.BUFFERING
                || status == PlayerStatus.PLAYING;
        notifyChanged(holder);
        if (status == PlayerStatus.PLAYING) {
            notifyChanged(SleepMode.ALARM);
        } else if (status == PlayerStatus.STOP) {
            notifyChanged(SleepMode.STOP);
        }
    }

    @Override
    public void onTextResult(String text) {
        if (text == null) {
            return;
        }
        if (text.contains("上一首") || text.contains("上一曲")) {
            notifyChanged(PlaybackAction.PREVIOUS_SONG);
        } else if (text.contains("下一首") || text.contains("下一曲")) {
            notifyChanged(PlaybackAction.NEXT_SONG);
        } else if (text.contains("暂停")) {
            notifyChanged(PlaybackAction.PAUSE);
        } else if (text.contains("播放")) {
            notifyChanged(PlaybackAction.PLAY);
        }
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

    public void openMenu() {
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
