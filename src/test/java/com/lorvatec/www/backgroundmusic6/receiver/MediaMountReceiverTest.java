/*
 * Sends media mounted and unmounted broadcasts for two volumes and checks that each one leads the
 * app to broadcast a media scanner scan request for the same volume URI.
 */
package com.lorvatec.www.backgroundmusic6.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(HostedTestRunner.class)
public class MediaMountReceiverTest {

    @Test
    public void aMountedOrUnmountedVolumeIsSentToTheMediaScanner() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_storage")));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/external_sd")));
        shadowOf(Looper.getMainLooper()).idle();

        // Of all the broadcasts the application sent, only scanner requests are kept, and their
        // data must match the volumes in the order the events were sent.
        assertEquals(Arrays.asList(Uri.parse("file:///mnt/usb_storage"), Uri.parse("file:///mnt/external_sd")),
                shadowOf(app).getBroadcastIntents().stream()
                        .filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()))
                        .map(Intent::getData).collect(Collectors.toList()));
    }
}
