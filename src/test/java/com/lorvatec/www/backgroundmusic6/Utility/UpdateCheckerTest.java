package com.lorvatec.www.backgroundmusic6.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lorvatec.www.backgroundmusic6.DownloadProvider;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.Hosts;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.base.ApiUrls;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(HostedTestRunner.class)
public class UpdateCheckerTest {
    private static final byte[] APK = "PK\u0003\u0004 version 2".getBytes(StandardCharsets.UTF_8);
    private static final String NEWER = "{\"version\":\"2\",\"versionShort\":\"2.0\",\"apk\":\"app.apk\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MyApplication app;
    private DownloadManager downloads;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The start's own silent check is answered with the installed version before a test
        // serves another.
        waitFor(() -> Hosts.updateServer.requests.contains("/latest"));
    }

    @Test
    public void checkUpdateDownloadsNewerVersionAndItsCompletionStartsTheInstaller() throws Exception {
        serve(NEWER);
        assertEquals(app.getString(R.string.update_downloading_tip), pressCheckUpdate());

        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        long id = UpdateChecker.getDownloadId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals(apkUrl(), request.getUri().toString());

        assertEquals(1, DownloadProvider.completeAll());
        idle(0);
        assertArrayEquals(APK, Files.readAllBytes(new File(request.getDestination().getPath()).toPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("file", installer.getData().getScheme());
        assertEquals(request.getDestination().getPath(), installer.getData().getPath());
    }

    @Test
    public void checkUpdateTellsLatestForEqualAndOlderVersion() throws Exception {
        String latest = app.getString(R.string.update_is_latest_tip);
        assertEquals(latest, pressCheckUpdate());
        serve("{\"version\":\"0\",\"apk\":\"app.apk\"}");
        assertEquals(latest, pressCheckUpdate());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void checkUpdateTellsFailureForUnreachableServerOrUnusableAnswer() throws Exception {
        String failed = app.getString(R.string.update_check_failed_tip);
        String url = ApiUrls.getUrl("update");
        ApiUrls.urls.put("update", new StringBuilder("http://127.0.0.1:1/latest"));
        assertEquals(failed, pressCheckUpdate());
        ApiUrls.urls.put("update", new StringBuilder(url));

        serve("{\"version\":\"2.0.1\",\"apk\":\"app.apk\"}");
        assertEquals(failed, pressCheckUpdate());
        serve("{\"version\":\"2\",\"install_url\":\"ftp://127.0.0.1/app.apk\"}");
        assertEquals(failed, pressCheckUpdate());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void startWhileOnlineDownloadsNewerVersionWithoutTelling() throws Exception {
        serve(NEWER);
        app.onCreate();
        waitFor(() -> shadowOf(downloads).getRequestCount() > 0);
        idle(500);

        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(apkUrl(), shadowOf(shadowOf(downloads).getRequest(UpdateChecker.getDownloadId())).getUri().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWhileOfflineChecksOnFirstConnectedBroadcastOnly() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        serve(NEWER);
        app.onCreate();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        assertEquals(1, Hosts.updateServer.requests.size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(downloads).getRequestCount() > 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);

        assertEquals(2, Hosts.updateServer.requests.size());
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherDownloadsAndAFailedUpdateDownloadStartNothing() throws Exception {
        downloads.enqueue(new DownloadManager.Request(Uri.parse(Hosts.updateServer.getUrl()))
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "other.json"));
        serve("{\"version\":\"2\",\"apk\":\"missing.apk\"}");
        assertEquals(app.getString(R.string.update_downloading_tip), pressCheckUpdate());

        assertEquals(2, DownloadProvider.completeAll());
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void serve(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), APK);
        File file = new File(folder.getRoot(), "latest.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Hosts.updateServer.setVersionFile(file);
    }

    private String apkUrl() {
        return Hosts.updateServer.getUrl().replace("/latest", "/download/app.apk");
    }

    /**
     * Presses "check update" on the main screen's extended page and returns the toast it shows.
     */
    private String pressCheckUpdate() throws Exception {
        if (activity == null) {
            activity = Robolectric.setupActivity(MainActivity.class);
            ((ViewPager) activity.findViewById(R.id.pages)).setCurrentItem(2);
            idle(0);
        }
        ShadowToast.reset();
        activity.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
    }
}
