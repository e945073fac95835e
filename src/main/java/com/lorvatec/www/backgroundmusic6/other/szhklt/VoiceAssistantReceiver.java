/*
 * Turns the voice desktop's three broadcast actions into calls on the listeners set through the
 * setters. The count extra goes to CountListener. The type and status extras become a VoiceChannel
 * and a PlayerStatus for PlayerStatusListener. The result extra goes to TextResultListener.
 * Broadcasts that arrive while the matching listener is unset are dropped.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VoiceAssistantReceiver extends BroadcastReceiver {

    private PlayerStatusListener statusListener;        //播放器状态监听器
    private CountListener countListener;                //count 广播的监听器
    private TextResultListener textListener;            //文本结果监听器

    /**
     * Numeric type codes in the status broadcast: 0 maps to VoiceChannel.KW and 1 maps to MEDIA.
     */
    private int typeKw = 0;         //语音桌面播放源为KW
    private int typeMedia = 1;      //语音桌面播放源为MEDIA

    public void setStatusListener(PlayerStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setTextListener(TextResultListener textListener) {
        this.textListener = textListener;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.e("VoiceAssistantReceiver", "onReceive(),action:" + action);

        if ("com.szhklt.service.MainService".equals(action)) {
            String count = intent.getStringExtra("count");
            if (countListener != null) {
                countListener.onCount(count);
            }
        } else if ("com.szhklt.VoiceAssistant.PLAYER_STATUS".equals(action)) {
            // A missing type reads as -1, which matches neither code, so the channel passed on is
            // null.
            int type = intent.getIntExtra("type", -1);
            String status = intent.getStringExtra("status");
            Log.e("VoiceAssistantReceiver", "type:" + type + ",status:" + status);

            VoiceChannel voicechannel = null;
            if (type == typeKw) {
                Log.e("VoiceAssistantReceiver", "type == KW");
                voicechannel = VoiceChannel.KW;
            } else if (type == typeMedia) {
                Log.e("VoiceAssistantReceiver", "type == MEDIA");
                voicechannel = VoiceChannel.MEDIA;
            }
            // Status text must match exactly, including case. Anything else, or a missing extra,
            // passes null; e.g. "playing" gives null.
            PlayerStatus playerStatus = null;
            if ("PLAYING".equals(status)) {
                playerStatus = PlayerStatus.PLAYING;//播放
            } else if ("INIT".equals(status)) {
                playerStatus = PlayerStatus.INIT;
            } else if ("PAUSE".equals(status)) {
                playerStatus = PlayerStatus.PAUSE;//暂停
            } else if ("BUFFERING".equals(status)) {
                playerStatus = PlayerStatus.BUFFERING;
            } else if ("STOP".equals(status)) {
                playerStatus = PlayerStatus.STOP;//关闭
            }
            Log.e("VoiceAssistantReceiver", "type:" + voicechannel + ",status:" + playerStatus + "--------");
            if (statusListener != null) {
                statusListener.onPlayerStatus(voicechannel, playerStatus);
            }

        } else if ("com.szhklt.VoiceAssistant.TEXT_RESULT".equals(action)) {
            String result = intent.getStringExtra("result");
            // The result extra is null when absent and is passed on as is.
            if (textListener != null) {
                textListener.onTextResult(result);


            }
        }
    }
}
