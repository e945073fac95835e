/*
 * Reads system properties to tell whether the device is shutting down or the boot animation is
 * still running. Both checks use one GetProperty instance created at class load.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import com.lorvatec.www.commonsolibrary.GetProperty;

public class SystemStatus {
    private static GetProperty property;

    static {
        property = new GetProperty();
    }

    public static boolean isShuttingDown() {
        boolean b = false;
        // True only when sys.start_shutdown exists and equals exactly '1'.
        if (property.hasProperty("sys.start_shutdown")
                && property.getProperty("sys.start_shutdown").equals("1")) {

            b = true;
        }

        return b;
    }

    public static boolean isBootAnimationRunning() {
        boolean b = false;
        if (property.hasProperty("init.svc.bootanim")
                && property.getProperty("init.svc.bootanim").equals("running")) {

            b = true;
        }

        return b;
    }

}
