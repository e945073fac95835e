package com.szhklt.VoiceAssistant;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the voice desktop, the device's voice-assistant program that the app binds with
 * android.intent.action.START_B_SERVICE. It serves a Messenger and keeps the data of every
 * command message (what 2) it is sent, in order, so a run can read what reached it.
 */
public class VoiceDesktopService extends Service {
    public static final List<Bundle> commands = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                commands.add(msg.getData());
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
