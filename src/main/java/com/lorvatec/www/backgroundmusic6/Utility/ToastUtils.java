/*
 * Shows short toasts from string resources through a handler, coalescing rapid requests so only
 * the latest appears.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

public class ToastUtils {
    /**
     * Binds to the looper of the thread that loads this class, so that thread must have a looper.
     */
    private static Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(MyApplication.getInstance(), msg.arg1,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2){
                Toast.makeText(MyApplication.getInstance(), msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }

    });

    public static void showToast(int resId) {
        // Cancels every pending toast, so calls within 200 ms replace each other and only the last
        // is shown.
        handler.removeCallbacksAndMessages(null);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = resId;

        handler.sendMessageDelayed(msg, 200);
    }

}
