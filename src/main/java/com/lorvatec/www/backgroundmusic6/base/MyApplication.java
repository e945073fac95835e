/*
 * Application subclass that publishes itself through getInstance and sets up app-wide services in
 * onCreate. init loads the "global" preferences and seeds defaults on first launch. It starts the
 * voice-assistant service and sets its sleep delay, and runs a silent update check now or when the
 * network comes up. It also registers receivers for downloads, media mounts and Bluetooth page
 * broadcasts, and names ScreenSaverService as the screensaver. The remaining methods are typed
 * accessors over the preferences store; they use the preferences field, so they work only after
 * init has run.
 */
package com.lorvatec.www.backgroundmusic6.base;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.lorvatec.www.backgroundmusic6.Utility.HttpUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.NetworkUtils;
import com.lorvatec.www.backgroundmusic6.Utility.PreferenceHelper;
import com.lorvatec.www.backgroundmusic6.Utility.UpdateChecker;
import com.lorvatec.www.backgroundmusic6.activity.BluetoothPlayControlActivity;
import com.lorvatec.www.backgroundmusic6.other.LocalPlayerClient;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;
import com.lorvatec.www.backgroundmusic6.other.szhklt.VoiceAssistantSDKService;
import com.lorvatec.www.backgroundmusic6.receiver.DownloadCompleteReceiver;
import com.lorvatec.www.backgroundmusic6.receiver.MediaMountReceiver;
import com.lorvatec.www.backgroundmusic6.service.ScreenSaverService;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    /**
     * Stays null until onCreate runs; it is set before init, so code called from init can already
     * use getInstance.
     */
    private static MyApplication instance = null;
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private void init() {
        // Must be the first step, because every accessor used below reads or writes through
        // preferences.
        preferences = new PreferenceHelper("global");
        HttpUtils.init(this);
        // Cleared on every process start, not only the first.
        setAlreadyStarted(false);
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The first-launch flag is set last, so later launches skip this block and keep the user's
        // choices. If the process dies before that step, the block runs again on the next start.
        if (!isNotFirstStart()) {
            setDefaultOnlineMusicPackage("com.lz.smart.music");
            setDefaultOnlineVideoPackage("com.togic.livevideo");
            setDefaultOnlineBroadcastingStationPackage("com.dfzt.estradio");
            setDefaultKaraokePackage("com.tencent.karaoketv");
            setSellCity("深圳");
            LocalPlayerClient.getInstance().setBootPlay(true);
            setBluetoothAudioSourceSwitch(true);
            // 300 seconds; setWaitSleepTime also passes this value on to the voice assistant.
            setWaitSleepTime(300);
            setNotFirstStart(true);
        }

        startService(new Intent(this, VoiceAssistantSDKService.class));

        // Applies the stored delay on every start, or 30 when 0 is stored.
        VoiceAssistantController.getInstance()
                .sleep(getWaitSleepTime());

        registerReceiver(new DownloadCompleteReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // If the device is offline now, networkReceiver waits for a connectivity broadcast and
        // runs the check then.
        if (NetworkUtils.isConnected()) {
            UpdateChecker.checkUpdateSilently(MyApplication.instance);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file: URI, so the filter matches them only with this data
        // scheme.
        filter.addDataScheme("file");
        registerReceiver(new MediaMountReceiver(), filter);

        filter = new IntentFilter();
        filter.addAction("nan_er_bluetooth_activity_open_action");
        filter.addAction("nan_er_bluetooth_activity_close_action");
        registerReceiver(bluetoothReceiver, filter);

        String packageName = this.getPackageName();
        String serviceName = ScreenSaverService.class.getName();
        // Stores "package/class" of ScreenSaverService under the secure "screensaver_components"
        // setting.
        Settings.Secure.putString(getContentResolver(),
                "screensaver_components",
                packageName + "/" + serviceName);
    }

    /**
     * Unregisters itself after the first change that finds a connection, so the update check runs
     * once. Changes while the device is still offline leave the receiver in place.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.printDebugLog("MyApplication", "网络变化");
            if (NetworkUtils.isConnected()) {
                UpdateChecker.checkUpdateSilently(MyApplication.instance);
                unregisterReceiver(this);
            }
        }
    };

    /**
     * The two actions are tested separately; any other action does nothing.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.printDebugLog("MyApplication", " intent action: " + action);
            if (action.equals("nan_er_bluetooth_activity_open_action")) {
                BluetoothPlayControlActivity.startUp(MyApplication.getInstance());
            }

            if (intent.getAction().equals("nan_er_bluetooth_activity_close_action")) {
                BluetoothPlayControlActivity.sendCloseEvent(MyApplication.getInstance());
            }
        }
    };

    private PreferenceHelper preferences;
    public void setAlreadyStarted(boolean isAlreadyStarted) {
        preferences.putBoolean(PRE_IS_ALREADY_STARTED, isAlreadyStarted);
    }

    private static final String
            PRE_IS_ALREADY_STARTED = "is_already_started",
            PRE_WAIT_SLEEP_TIME_KEY = "wait_sleep_time_key",
            PRE_IS_NOT_FIRST_START_KEY = "is_not_first_start_key",
            PRE_DEFAULT_ONLINE_MUSIC_PACKAGE_KEY = "default_online_music_package_key",
            PRE_DEFAULT_ONLINE_VIDEO_PACKAGE_KEY = "default_online_video_package_key",
            PRE_DEFAULT_ONLINE_BROADCASTING_STATION_PACKAGE_KEY = "default_online_broadcasting_station_package_key",
            PRE_DEFAULT_KARAOKE_PACKAGE_KEY = "default_karaoke_package_key",
            PRE_SELL_CITY_KEY = "sell_city_key",
            PRE_BLUETOOTH_AUDIO_SOURCE_SWITCH_IS_OPEN = "bluetooth_audio_source_switch_is_open";

    /**
     * A 0 is stored as 30, matching getWaitSleepTime's default. For example, setWaitSleepTime(0)
     * stores 30 and calls sleep(30) at once.
     */
    public void setWaitSleepTime(int seconds) {
        if (seconds == 0) {
            seconds = 30;
        }

        preferences.putInt(PRE_WAIT_SLEEP_TIME_KEY, seconds);
        VoiceAssistantController.getInstance().sleep(seconds);
    }

    public void setSellCity(String sellCity) {
        preferences.putString(PRE_SELL_CITY_KEY, sellCity);
    }

    public void setNotFirstStart(boolean isNotFirstStart) {
        preferences.putBoolean(PRE_IS_NOT_FIRST_START_KEY, isNotFirstStart);
    }

    public void setDefaultOnlineMusicPackage(String packageName) {
        preferences.putString(PRE_DEFAULT_ONLINE_MUSIC_PACKAGE_KEY, packageName);
    }

    public void setBluetoothAudioSourceSwitch(boolean isOpen) {
        preferences.putBoolean(PRE_BLUETOOTH_AUDIO_SOURCE_SWITCH_IS_OPEN, isOpen);
    }

    public boolean isBluetoothAudioSourceSwitchOpen() {
        return preferences.getBoolean(PRE_BLUETOOTH_AUDIO_SOURCE_SWITCH_IS_OPEN);
    }

    public boolean isNotFirstStart() {
        return preferences.getBoolean(PRE_IS_NOT_FIRST_START_KEY);
    }

    public String getSellCity() {
        return preferences.getString(PRE_SELL_CITY_KEY);
    }

    public void setDefaultOnlineVideoPackage(String packageName) {
        preferences.putString(PRE_DEFAULT_ONLINE_VIDEO_PACKAGE_KEY, packageName);
    }

    public int getWaitSleepTime() {
        // A stored 0 is reported as 30, the same default that setWaitSleepTime applies.
        int second = preferences.getInt(PRE_WAIT_SLEEP_TIME_KEY);
        if (second == 0) {
            second = 30;
        }

        return second;
    }

    public void setDefaultOnlineBroadcastingStationPackage(String packageName) {
        preferences.putString(PRE_DEFAULT_ONLINE_BROADCASTING_STATION_PACKAGE_KEY, packageName);
    }

    public String getDefaultOnlineMusicPackage() {
        return preferences.getString(PRE_DEFAULT_ONLINE_MUSIC_PACKAGE_KEY);
    }

    public void setDefaultKaraokePackage(String packageName) {
        preferences.putString(PRE_DEFAULT_KARAOKE_PACKAGE_KEY, packageName);
    }

    public String getDefaultOnlineVideoPackage() {
        return preferences.getString(PRE_DEFAULT_ONLINE_VIDEO_PACKAGE_KEY);
    }

    public String getDefaultOnlineBroadcastingStationPackage() {
        return preferences.getString(PRE_DEFAULT_ONLINE_BROADCASTING_STATION_PACKAGE_KEY);
    }

    public String getDefaultKaraokePackage() {
        return preferences.getString(PRE_DEFAULT_KARAOKE_PACKAGE_KEY);
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        LogUtils.printDebugLog("MyApplication", "onCreate");
        // Assigned before init, so init and whatever it starts can reach the application through
        // getInstance.
        instance = this;
        init();
    }
}
