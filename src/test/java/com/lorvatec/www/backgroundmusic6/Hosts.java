package com.lorvatec.www.backgroundmusic6;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lorvatec.www.backgroundmusic6.base.ApiUrls;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.update.UpdateServer;

/**
 * The programs the app talks to on its device, started for runs and tests: start() runs before
 * the Application is created, attach() right after.
 */
public class Hosts {

    public static synchronized void start() throws Exception {
        startUpdateServer();
    }

    // --- update server (ApiUrls "update") ---

    public static UpdateServer updateServer;
    private static File installedVersionFile;

    /**
     * Serves the version file named by -Dupdate.file, else the installed version (so a start
     * downloads nothing); tests give it other files.
     */
    private static void startUpdateServer() throws Exception {
        if (updateServer == null) {
            updateServer = new UpdateServer();
            installedVersionFile = installedVersionFile();
        }
        String file = System.getProperty("update.file");
        updateServer.setVersionFile(file != null ? new File(file) : installedVersionFile);
        updateServer.requests.clear();
        ApiUrls.urls.put("update", new StringBuilder(updateServer.getUrl()));
    }

    private static File installedVersionFile() throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher code = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(manifest);
        Matcher name = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
        code.find();
        name.find();
        File file = File.createTempFile("installed-version", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"version\":\"" + code.group(1) + "\",\"versionShort\":\""
                + name.group(1) + "\"}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    // --- end update server ---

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
