/*
 * Hosts the Bluetooth playback screen as a single fragment and lets any caller close it through
 * the default EventBus. startUp launches the screen; onCreate registers the activity on the bus;
 * sendCloseEvent posts the plain string that onCloseEvent checks for before it finishes the
 * activity.
 */
package com.lorvatec.www.backgroundmusic6.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.base.ImmersiveActivity;
import com.lorvatec.www.backgroundmusic6.fragment.BluetoothPlayFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothPlayControlActivity extends ImmersiveActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an activity, such as
     * a service or the application context.
     */
    public static void startUp(Context context) {
        Intent intent = new Intent(context, BluetoothPlayControlActivity.class);
        intent.putExtra("start_up_key", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
        LogUtils.printDebugLog("BluetoothPlayControlActivity", " startUp");
    }


    /**
     * Every registered String subscriber receives this post, and this activity acts only on the
     * exact text "close". If no instance is registered, nothing happens.
     */
    public static void sendCloseEvent(Context context) {
        EventBus.getDefault().post("close");
        LogUtils.printDebugLog("BluetoothPlayControlActivity", "close");
    }

    @Override
    protected void initViews() {
        BluetoothPlayFragment bluetoothPlayFragment = new BluetoothPlayFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_panel, bluetoothPlayFragment, "bluetooth_audio_source_page_tag").commit();
    }

    // Finishes the activity when a "close" event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(String tag) {
        if (tag != null && tag.equals("close")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.printDebugLog("BluetoothPlayControlActivity", "onCreate");
        super.initWithLayout(savedInstanceState, R.layout.bluetooth_play_control_layout);
        // Registration pairs with unregister in onDestroy, so a destroyed activity no longer
        // receives close events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
