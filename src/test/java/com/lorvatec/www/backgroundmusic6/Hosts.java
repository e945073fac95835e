package com.lorvatec.www.backgroundmusic6;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The programs the app talks to on its device, started for runs and tests: start() runs before
 * the Application is created, attach() right after.
 */
public class Hosts {

    public static synchronized void start() throws Exception {
    }

    public static void attach() {
        MediaScanner.scanningVolume = null;
        AudioHardware.parameters.clear();
        Robolectric.setupContentProvider(MediaScanner.class, "media");

        // The apps installed on the panel: the home tiles' default apps and the Bluetooth music app.
        installLauncherApp("com.lz.smart.music", "在线音乐");
        installLauncherApp("com.togic.livevideo", "在线视频");
        installLauncherApp("com.dfzt.estradio", "在线电台");
        installLauncherApp("com.tencent.karaoketv", "K歌");
        installLauncherApp("com.dfzt.btmusic", "蓝牙音乐");
    }

    /**
     * Installs a package in the host's package manager with one activity answering MAIN/LAUNCHER,
     * named packageName + ".MainActivity".
     */
    public static void installLauncherApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    /**
     * The device's media scanner as MediaStore.getMediaScannerUri() answers it: one row naming the
     * volume being scanned, none when idle.
     */
    public static class MediaScanner extends ContentProvider {
        public static String scanningVolume;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"volume"});
            if (scanningVolume != null) {
                cursor.addRow(new Object[]{scanningVolume});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
