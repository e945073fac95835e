/*
 * Declares two native property lookups, loading the GetProperty library on class initialization.
 */
package com.lorvatec.www.commonsolibrary;

public class GetProperty {
    static {
        System.loadLibrary("GetProperty");
    }
    public native boolean hasProperty(String name);
    public native String getProperty(String name);
}
