/*
 * Stand-in for com.tencent.bugly.crashreport.CrashReport, the entry point of Tencent's Bugly
 * crash-report service. No package of it is served here; this stand-in only logs that it was
 * started and sends nothing anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /**
     * Unlike Bugly, installs no crash handler and ignores isDebug.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reporting stand-in started for app id " + appId + " (nothing is sent)");
    }
}
