/*
 * Reacts to DownloadManager's completion broadcast. It checks the broadcast's id against the one
 * UpdateChecker stored, then asks DownloadManager for that download's status and local file, and
 * starts an ACTION_VIEW intent typed as an APK only for a successful download.
 */
package com.lorvatec.www.backgroundmusic6.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.UpdateChecker;

/**
 * When the update's download completes, opens the package installer on the downloaded APK.
 * Completions of any other download are ignored, and so is a failed update download, for which
 * DownloadManager gives no file.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default for a broadcast without an id. It is rejected first because
        // getDownloadId also returns -1 when no update was started, which would otherwise match.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        LogUtils.printDebugLog(" download complete id: " + id);
        if (id == -1 || id != UpdateChecker.getDownloadId()) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The downloaded file's own file: URI: the package installer before Android 7 takes no
        // content: URI.
        Uri apkUri = null;
        // Filtering by id yields at most one row, or none if the download was removed.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                == DownloadManager.STATUS_SUCCESSFUL) {
            apkUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        }
        cursor.close();
        LogUtils.printDebugLog(" apkUri: " + apkUri);
        if (apkUri == null) {
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Needed because a receiver's context is not an activity, and starting an activity from it
        // requires a new task.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }
}
