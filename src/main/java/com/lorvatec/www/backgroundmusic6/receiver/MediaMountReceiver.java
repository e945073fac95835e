/*
 * Reacts to storage mount and unmount broadcasts by logging them and asking the media scanner to
 * scan the intent's data URI, the mount point, so the media database follows the change; other
 * actions are only logged.
 */
package com.lorvatec.www.backgroundmusic6.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

public class MediaMountReceiver extends BroadcastReceiver {

    // --------------------------------------------------------
    //
    // 父类覆写函数
    //
    // --------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.printDebugLog(" action: " + action);
        Uri fileUri = intent.getData();

        // Both branches send the same scan request; they differ only in their log line.
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            LogUtils.printDebugLog(" mouted: " + intent.getExtras() + " fileUri: " + fileUri);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            LogUtils.printDebugLog(" unmouted: " + intent.getExtras() + " fileUri: " + fileUri);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        }
    }

}
