package com.lorvatec.www.backgroundmusic6;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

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

        // Settings and screen saver (issue 10): the board's audio HAL powers up with line-in off
        // (local music); the system's dream manager.
        AudioHardware.parameters.put("linein", "0");
        ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class, new DreamManager());
    }

    /**
     * The system's dream manager as a dream sees it: it opens the DreamActivity that an attached
     * dream asks for, whose window the dream fills, and closes it when the dream finishes itself.
     */
    public static class DreamManager extends IDreamManager.Default {
        private final Handler handler = new Handler(Looper.getMainLooper());

        private ActivityController<DreamActivity> dreamActivity;

        @Override
        public void startDreamActivity(Intent intent) {
            handler.post(() -> dreamActivity = Robolectric.buildActivity(DreamActivity.class, intent).setup());
        }

        @Override
        public void finishSelf(IBinder token, boolean immediate) {
            handler.post(() -> {
                if (dreamActivity != null && !dreamActivity.get().isDestroyed()) {
                    dreamActivity.pause().stop().destroy();
                }
            });
        }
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
