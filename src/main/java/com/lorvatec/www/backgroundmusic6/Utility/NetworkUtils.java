/*
 * Reports whether the device is online, using the application-wide ConnectivityManager. Both
 * public checks go through getActiveNetworkInfo, which turns a missing service into the same null
 * as a missing active network, so callers only ever get true or false.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

/**
 * Reads the state of the active network from ConnectivityManager. With no active network both
 * checks return false.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null check keeps a missing connectivity service from throwing in the two checks
        // below.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * True when the active network is connected and data can pass.
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is available and connected. A network that is only possible,
     * or still connecting, counts as offline.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }
}
