/*
 * Stands in for the system download service that DownloadManager requests normally go to. A test
 * enqueues downloads through the app, then calls completeAll() at the moment it wants them to
 * finish. Each pending request is fetched over HTTP by fetch(), which returns the byte count that
 * becomes the request's sizes. The request's status is updated, and a completion broadcast wakes
 * the app's receiver, which sees the final status when it queries DownloadManager.
 */
package com.lorvatec.www.backgroundmusic6;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device's download provider behind DownloadManager (ShadowDownloadManager keeps the
 * requests): completeAll() fetches every pending request from its URL into its destination,
 * marks it successful (failed on an error or a non-200 answer) and broadcasts
 * ACTION_DOWNLOAD_COMPLETE with its id, as the provider does when a download ends.
 */
public class DownloadProvider {

    /**
     * Returns how many downloads it ended.
     */
    public static int completeAll() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int count = 0;
        // An empty Query returns every enqueued download, and try-with-resources closes the cursor
        // even if a fetch throws unexpectedly.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
                int status = request.getStatus();
                // Downloads that already ended are skipped, so a second call with nothing newly
                // enqueued refetches nothing, broadcasts nothing and returns 0.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    continue;
                }
                // Without a destination the file goes to the cache directory, for example
                // "download-7" for id 7.
                File destination = request.getDestination() != null
                        ? new File(request.getDestination().getPath())
                        : new File(context.getCacheDir(), "download-" + id);
                try {
                    long size = fetch(request.getUri().toString(), destination);
                    // Total and so-far are both set to the fetched length, so a receiver querying
                    // progress sees a finished download.
                    request.setTotalSize(size);
                    request.setBytesSoFar(size);
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } catch (IOException e) {
                    // A failed fetch is still broadcast and counted, so the app's receiver sees
                    // the failure rather than waiting forever.
                    request.setStatus(DownloadManager.STATUS_FAILED);
                }
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                count++;
            }
        }
        return count;
    }

    /**
     * Copies one URL into a file and returns the number of bytes written.
     */
    private static long fetch(String url, File destination) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A non-200 answer throws before the destination is opened, so no file is created for
            // it.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            destination.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                // The read returns -1 at the end of the stream, which ends the loop, and size
                // grows by each chunk after it is written.
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
            }
            return size;
        } finally {
            // The connection is released in every case, including a failed status or copy.
            connection.disconnect();
        }
    }
}
