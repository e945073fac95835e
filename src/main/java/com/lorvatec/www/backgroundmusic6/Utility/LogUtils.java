/*
 * Writes debug and info messages to Logcat under one fixed tag, and only when the static isDebug
 * switch is on.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.util.Log;

public class LogUtils {

    /**
     * False silences every method here, including printStackTrace, which routes through
     * printDebugLog.
     */
    private static boolean isDebug = false;
    private static final String TAG = "hj";

    public static void printDebugByteArray(byte[] data){
        if (isDebug) Log.d(TAG,HexUtils.toHexString(data).toString());

    }

    public static void printInfoLog(String msg){
        if (isDebug) Log.i(TAG,msg);
    }

    public static void printDebugLog(String msg){
        if (isDebug) Log.d(TAG,msg);
    }

    public static void printDebugLog(String tag,String msg){
        // The caller's tag becomes a 'tag:' prefix on the message, while the Logcat tag stays
        // fixed.
        if (isDebug) Log.d(TAG,
                new StringBuffer(tag).append(":").append(msg).toString());
    }

    public static void printStackTrace(){
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            printDebugLog("element: "+element);
        }
    }

}
