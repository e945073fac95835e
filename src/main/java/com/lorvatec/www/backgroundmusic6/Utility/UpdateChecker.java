/*
 * Checks for a newer build of the app and fetches it. A GET to the update URL is answered on a
 * Volley listener, which parses the reply and compares its versionCode with the installed one. If
 * the reply is newer, it enqueues the APK with DownloadManager and writes the download id into the
 * "update" preferences, where getDownloadId reads it back for the completion broadcast. The
 * isTellUser flag only decides whether toasts are shown; the logs are written either way.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.base.ApiUrls;
import com.lorvatec.www.backgroundmusic6.bean.VersionInfo;

/**
 * Asks the update server for the latest VersionInfo and, when its version (the versionCode) is
 * higher than the installed one, downloads its APK with DownloadManager. The download id is
 * stored so that DownloadCompleteReceiver can start the installer when that download finishes.
 */
public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Key of the stored download id in the "update" preferences. A new download overwrites it, so
     * only the latest download can start the installer.
     */
    private static final String PRE_DOWNLOAD_ID_KEY = "download_id_key";

    /**
     * Shows nothing to the user: a failed check or an up-to-date install only logs.
     */
    public static void checkUpdateSilently(Context context) {
        checkUpdate(context, false);
    }

    /**
     * Tells the user by toast that the install is the latest, that the check failed, or that the
     * newer version is being downloaded.
     */
    public static void checkUpdate(Context context) {
        checkUpdate(context, true);
    }

    /**
     * Returns the id of the last update download, or -1 if none was started.
     */
    public static long getDownloadId() {
        String id = new PreferenceHelper("update").getString(PRE_DOWNLOAD_ID_KEY);
        // The id is stored as the decimal text of a long, so it parses back unchanged.
        // DownloadCompleteReceiver rejects a -1 id before comparing, so "none" never matches a
        // broadcast.
        return id != null ? Long.parseLong(id) : -1;
    }

    private static void checkUpdate(final Context context, final boolean isTellUser) {
        HttpUtils.sendGetRequest(ApiUrls.getUrl("update"), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.printDebugLog(TAG, s);
                VersionInfo versionInfo = null;
                // -1 marks a failed check when parsing fails or the reply is null; a parsed
                // version below 0 is treated the same way.
                int latestVersionCode = -1;
                try {
                    versionInfo = JSON.parseObject(s, VersionInfo.class);
                    // An empty answer parses to null, and a missing or non-numeric version throws
                    // NumberFormatException; both count as a failed check.
                    if (versionInfo != null) {
                        latestVersionCode = Integer.parseInt(versionInfo.getVersion());
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                if (latestVersionCode < 0) {
                    LogUtils.printDebugLog(TAG, "检查更新失败, 无效的版本信息");
                    if (isTellUser) {
                        ToastUtils.showToast(R.string.update_check_failed_tip);
                    }
                    return;
                }

                // If the package lookup fails this is 0, so any server version of 1 or more still
                // counts as newer.
                int installedVersionCode = getInstalledVersionCode(context);
                LogUtils.printDebugLog(TAG, "最新版本: " + latestVersionCode
                        + " 当前版本: " + installedVersionCode);
                // An equal version counts as up to date: server 12 with installed 12 stops here,
                // while server 13 with installed 12 goes on to download.
                if (latestVersionCode <= installedVersionCode) {
                    if (isTellUser) {
                        ToastUtils.showToast(R.string.update_is_latest_tip);
                    }
                    return;
                }

                // The direct link serves the APK itself; install_url is the fallback. DownloadManager
                // takes only http and https links.
                String apkUrl = versionInfo.getDirect_install_url();
                if (!URLUtil.isNetworkUrl(apkUrl)) {
                    apkUrl = versionInfo.getInstall_url();
                }

                // Reached when neither link is http or https, including when both are null.
                if (!URLUtil.isNetworkUrl(apkUrl)) {
                    LogUtils.printDebugLog(TAG, "检查更新失败, 没有下载地址");
                    if (isTellUser) {
                        ToastUtils.showToast(R.string.update_check_failed_tip);
                    }
                    return;
                }

                // The toast says "downloading" as soon as the request is enqueued; only
                // DownloadCompleteReceiver sees whether the download succeeds.
                download(context, apkUrl);
                if (isTellUser) {
                    ToastUtils.showToast(R.string.update_downloading_tip);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and HTTP error codes alike, and the user sees the same
                // failure toast as for a bad reply.
                LogUtils.printDebugLog(TAG, "检查更新失败: " + error);
                if (isTellUser) {
                    ToastUtils.showToast(R.string.update_check_failed_tip);
                }
            }
        });
    }

    /**
     * Returns this app's versionCode, or 0 if the package manager cannot find it.
     */
    private static int getInstalledVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionCode is used.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Saves the APK as Download/<package>.apk in the app's external files dir, titled with the
     * app's name, and stores the download id, replacing any earlier one.
     */
    private static void download(Context context, String apkUrl) {
        LogUtils.printDebugLog(TAG, "下载新版本: " + apkUrl);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // The notification title is the app's label as the launcher shows it.
        request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is fixed per package, so every update download targets the same path.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                context.getPackageName() + ".apk");
        long id = downloadManager.enqueue(request);
        // Stored as text because PreferenceHelper is used here only with strings.
        new PreferenceHelper("update").putString(PRE_DOWNLOAD_ID_KEY, String.valueOf(id));
    }
}
