/*
 * Process-wide bridge to the voice desktop that sends commands as Messenger messages. Its listener
 * fields are filled by VoiceAssistantController and read by VoiceAssistantSDKService, which hands
 * them to its receiver. Each command method does nothing until setMessenger supplies a Messenger.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class VoiceAssistantBridge {
    private static VoiceAssistantBridge instance;

    public PlayerStatusListener statusListener;//状态回调
    public Messenger messenger;
    public CountListener countListener;//统计回调
    public TextResultListener textListener;//文本回调接口

    public static VoiceAssistantBridge getInstance() {
        if (instance == null) {
            instance = new VoiceAssistantBridge();
        }
        return instance;
    }

    private VoiceAssistantBridge() {

    }

    /**
     * 发送语音桌面控制命令
     *
     * @param key    数据的键
     * @param value  数据的值
     * @param action 命令类型，放入 "type"
     */
    private void sendCommand(String key, String value, String action) {
        // Every command uses message code 2 with a Bundle holding the command type under "type"
        // plus one key/value pair, e.g. type=menu and action=open.
        Message msg = Message.obtain(null, 2);
        Bundle data = new Bundle();
        data.putString("type", action);
        data.putString(key, value);
        msg.setData(data);
        try {
            // Send failures are only printed. Callers check that messenger is not null before
            // calling this.
            messenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置睡眠时间
     *
     * @param sleeptime 睡眠时间（毫秒）
     */
    public void setSleepTime(long sleeptime) {
        if (messenger != null) {
            // The value travels as decimal text, e.g. "30000" for the 30 seconds that
            // VoiceAssistantController.sleep(30) converts to milliseconds.
            sendCommand("sleeptime", String.valueOf(sleeptime), "sleeptime");
        }
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;     //获取控制信息
    }

    /**
     * 播放状态回调，由外层app设置
     */
    public PlayerStatusListener getStatusListener() {
        return statusListener;
    }

    public CountListener getCountListener() {
        return countListener;
    }

    public TextResultListener getTextListener() {
        return textListener;
    }

    public void openMenu() {
        if (messenger != null) {
            //打开选择界面
            sendCommand("action", "open", "menu");
        }
    }

    public void expandMenu() {
        if (messenger != null) {
            sendCommand("action", "expand", "menu");
        }
    }

    public void collapseMenu() {
        if (messenger != null) {
            sendCommand("action", "collapse", "menu");
        }
    }
}
