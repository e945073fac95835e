/*
 * Queries the PackageManager for installed apps, and launches or checks packages by name.
 * getInstalledApps narrows the device's package list to enabled, launchable apps other than this
 * one, and can also drop system apps. launchApp and isPackageInstalled use the application
 * instance rather than a context passed in.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static List<ApplicationInfo> getInstalledApps(Context ctx, boolean includeSysApps) {

        PackageManager pm = ctx.getPackageManager();
        String myPackageName = ctx.getPackageName();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();

        for (PackageInfo pi : packages) {

            if (pi == null
                    || pi.applicationInfo == null
                    || pi.packageName == null
                    || pi.packageName.equals(myPackageName)) continue;

            boolean isSysApp = false;
            ApplicationInfo ai = pi.applicationInfo;

            // An app is kept only if it is enabled and has a launcher activity, so disabled apps
            // and packages without a launchable screen never appear.
            if (!ai.enabled
                    || null == pm.getLaunchIntentForPackage(pi.packageName)) {

                continue;
            }

            if (!includeSysApps) {
                // Tests the FLAG_SYSTEM bit, which is bit 0, so the masked value is 1 exactly for
                // system apps.
                isSysApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

                if (!isSysApp) {
                    applicationInfos.add(ai);
                }

            } else {
                applicationInfos.add(ai);
            }


        }

        // The order follows the PackageManager's list, and the list is empty when nothing passes
        // the filters.
        return applicationInfos;
    }

    public static void launchApp(String packageName) {

        Intent intent = getLaunchIntent(packageName);

        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher activity, so the call then does nothing.
        if (intent != null) {
            MyApplication.getInstance().startActivity(intent);
        }


    }

    public static Intent getLaunchIntent(String packageName) {

        Context ctx = MyApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        LogUtils.printDebugLog(" packageName: " + packageName);
        return pm.getLaunchIntentForPackage(packageName);
    }

    public static boolean isPackageInstalled (String packageName) {
        Context ctx = MyApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();

        // Flags 0 lists installed packages only, and the name match below is exact and
        // case-sensitive.
        List<PackageInfo> packageInfos  = pm.getInstalledPackages(0);

        List<String> packageNames = new ArrayList<String>();

        if (packageInfos != null) {

            for (int i = 0;i<packageInfos.size();i++){
                PackageInfo info = packageInfos.get(i);
                packageNames.add(info.packageName);
            }
        }
        return packageNames.contains(packageName);
    }

}
