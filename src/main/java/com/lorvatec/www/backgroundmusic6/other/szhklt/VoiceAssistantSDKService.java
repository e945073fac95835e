/*
 * Background service that wires up the voice desktop link. onCreate registers a
 * VoiceAssistantReceiver for the three voice broadcasts. onStartCommand binds to the remote
 * messenger service and copies the bridge's listeners into that receiver. When the bind connects,
 * the Messenger is handed to VoiceAssistantBridge, which enables its commands, and the stored
 * sleep time is sent again. onDestroy unregisters the receiver and unbinds.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;

public class VoiceAssistantSDKService extends Service {

    private Messenger messenger;
    private VoiceAssistantBridge sdkController;   //语音桌面SDK通信桥梁类
    private VoiceAssistantReceiver receiver;    //广播接收者

    private PlayerStatusListener statusListener;  //播放器状态监听器
    public CountListener countListener;     //count 广播的监听器
    private TextResultListener textListener;    //文本结果监听器

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("VoiceAssistantSDKService", "onBind()");
        // Returning null means binding to this service gives clients no interface, so it is driven
        // only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("VoiceAssistantSDKService", "onCreate()");

        //实例化广播接收类
        receiver = new VoiceAssistantReceiver();
        //设置监听意图
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.szhklt.service.MainService");
        //播放状态接收到广播,播放器状态改变
        intentFilter.addAction("com.szhklt.VoiceAssistant.PLAYER_STATUS");
        //文本结果接收到广播
        intentFilter.addAction("com.szhklt.VoiceAssistant.TEXT_RESULT");
        //将接收者与意图绑定
        registerReceiver(receiver, intentFilter);

        //获取实例
        sdkController = VoiceAssistantBridge.getInstance();
    }

    @Override
    public void onDestroy() {
        Log.e("VoiceAssistantSDKService", "onDestroy()");
        // Undoes the registration made in onCreate and the bind made in onStartCommand.
        unregisterReceiver(receiver);
        unbindService(messengerConnection);
        super.onDestroy();
    }

    /**
     * 为Service绑定控制信息的Messenger
     *      创建控制信息的接口
     */
    private ServiceConnection messengerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("MessengerActivity", "onServiceConnected()");
            messenger = new Messenger(iBinder);                 //绑定控制信息的接口
            // Until this runs, the bridge's messenger is null and its menu and sleep commands are
            // skipped.
            sdkController.setMessenger(messenger);      //将Messenger传给SDK通信桥梁类
            // The stored wait time sent at launch was dropped before this connection: send it now.
            VoiceAssistantController.getInstance().sleep(MyApplication.getInstance().getWaitSleepTime());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("VoiceAssistantSDKService", "onStartCommand()");
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.intent.action.START_B_SERVICE");
        // Each start command binds again with the same connection, using the action alone with no
        // package set.
        bindService(serviceIntent, messengerConnection, BIND_AUTO_CREATE);

        // Listeners are read from the bridge at each start, so they must be set there first, as
        // VoiceAssistantController's constructor does. Null ones leave the receiver's current
        // listener in place.
        statusListener = sdkController.getStatusListener();    //获取播放器状态监听器，但默认为空
        countListener = sdkController.getCountListener();      //获取count广播的监听器，但默认为空
        textListener = sdkController.getTextListener();        //获取文本结果监听器，但默认为空
        Log.e("VoiceAssistantSDKService", "看看是否为空iPlayerStatusListener:" + statusListener);
        if (statusListener != null) {   //将监听器传给VoiceAssistantReceiver
            receiver.setStatusListener(statusListener);
        }
        if (countListener != null) {    //将监听器传给VoiceAssistantReceiver
            receiver.setCountListener(countListener);
        }
        if (textListener != null) {    //将监听器传给VoiceAssistantReceiver
            receiver.setTextListener(textListener);
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
