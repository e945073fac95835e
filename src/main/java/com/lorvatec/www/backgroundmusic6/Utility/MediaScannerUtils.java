/*
 * Reports whether the media scanner's state query names the external volume.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

public class MediaScannerUtils {

    public static boolean isExternalVolumeReady(){
        Context context = MyApplication.getInstance();
        Cursor volumes = context.getContentResolver().query(MediaStore.getMediaScannerUri(), new String[]{"volume"},null,null,null);

        boolean result = false;
        // True only when the query returns exactly one row whose volume column is 'external'; no
        // rows, several rows or a null cursor give false.
        if(volumes != null && volumes.getCount() == 1){
            LogUtils.printDebugLog("MediaScannerUtils", " count: "+volumes.getCount());

            volumes.moveToFirst();
            result = ("external".equals(volumes.getString(0)));
        }
        // Closed whether or not the row matched.
        if (volumes != null) {
            volumes.close();
        }

        return result;
    }

}
