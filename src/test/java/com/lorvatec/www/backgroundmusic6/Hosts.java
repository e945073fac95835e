package com.lorvatec.www.backgroundmusic6;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lorvatec.www.backgroundmusic6.base.ApiUrls;

import org.robolectric.Robolectric;

import java.io.File;

import standin.weather.WeatherServer;

/**
 * The programs the app talks to on its device, started for runs and tests: start() runs before
 * the Application is created, attach() right after.
 */
public class Hosts {

    public static synchronized void start() throws Exception {
        startWeatherServer();
    }

    // --- Weather server (ApiUrls "other_weather"): started once, the app pointed at it each run.
    private static WeatherServer weatherServer;

    private static void startWeatherServer() throws Exception {
        if (weatherServer == null) {
            weatherServer = new WeatherServer(new File("stubs/standin/weather/cities.txt"));
        }
        ApiUrls.urls.put("other_weather", new StringBuilder(weatherServer.getUrl()));
    }
    // --- end of weather server

    public static void attach() {
        MediaScanner.scanningVolume = null;
        AudioHardware.parameters.clear();
        Robolectric.setupContentProvider(MediaScanner.class, "media");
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
