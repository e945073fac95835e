/*
 * Checks the local music panel on MainActivity's home page against the player from Hosts. Files
 * written into a temporary folder become the song list. The panel must show the song's title,
 * artist, cover and lyrics, and its buttons must change the player's state. The folder and the
 * bound PlayerProvider are set up before the activity starts. idle moves the main looper in 15 ms
 * steps, so frame-driven animation and the periodic updates run one step at a time. The popup test
 * checks that a popup closed with back can be shown again.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.Hosts;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.PreferenceHelper;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.other.LocalPlayerClient;
import com.lorvatec.www.backgroundmusic6.player.StorageType;
import com.lorvatec.www.backgroundmusic6.popup.LocalDirectoryPopup;
import com.player.remote.aidl.PlayerProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;

@RunWith(HostedTestRunner.class)
public class LocalMusicFragmentTest {
    /**
     * A new folder is made for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void panelShowsThePlayersSongAndDrivesIt() throws Exception {
        // a.mp3 carries an ID3v1 tag naming its artist and has a GBK .lrc and a red a.png beside it; b.mp3 has none
        byte[] song = new byte[300];
        // An ID3v1 tag fills the last 128 bytes, so "TAG" goes at 300 - 128 = 172. The artist
        // field follows the 3-byte marker and the 30-byte title, at 172 + 33 = 205. The title is
        // left empty.
        System.arraycopy("TAG".getBytes(), 0, song, 172, 3);
        System.arraycopy("Singer".getBytes(), 0, song, 205, 6);
        try (FileOutputStream a = new FileOutputStream(folder.newFile("a.mp3"));
             FileOutputStream lrc = new FileOutputStream(folder.newFile("a.lrc"));
             FileOutputStream b = new FileOutputStream(folder.newFile("b.mp3"));
             FileOutputStream png = new FileOutputStream(folder.newFile("a.png"))) {
            Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, png);
            a.write(song);
            // The fourth text line carries two timestamps, so the lyrics list has 4 items from 3
            // lines of text. The file is encoded in GBK, so the panel must decode GBK.
            lrc.write("[ar:Singer]\n[00:00.00]晚风吹过小小的窗台\n[00:01.00]街灯一盏一盏亮起来\n[00:02.00][00:04.00]你说今天的云很温柔\n"
                    .getBytes(Charset.forName("GBK")));
            // b.mp3 is all zeros and has no lyric or cover file beside it.
            b.write(new byte[300]);
        }
        Hosts.player.setMusicDir(folder.getRoot());
        // The bound PlayerProvider lets the test read the player's state directly.
        PlayerProvider player = (PlayerProvider) Hosts.player.onBind(null);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle(0);
        View panel = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("local_music_tag").getView();
        TextView title = panel.findViewById(R.id.song_name_and_singer_name);
        RecyclerView lyrics = panel.findViewById(R.id.lyrics);
        ToggleButton playPause = panel.findViewById(R.id.play_pause);
        // The title falls back to the file name without its extension, then a newline and the
        // artist from the tag.
        assertEquals("a\nSinger", title.getText().toString());
        ImageView cover = panel.findViewById(R.id.album_art);
        assertEquals(Color.RED, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(4, lyrics.getAdapter().getItemCount());
        assertEquals("晚风吹过小小的窗台", ((TextView) lyrics.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertFalse(playPause.isChecked());

        // the disk turns for as long as it plays: frames must wait for the clock, or idling never ends
        ShadowChoreographer.setPaused(true);
        playPause.performClick();
        // The player reports state 1 right after the click, before any idling.
        assertEquals("playing", 1, player.getPlayState());
        idle(3000);
        assertTrue(playPause.isChecked());
        assertTrue(panel.findViewById(R.id.disk_panel).getRotation() > 0);
        // the once-a-second profile brings the progress (2 to 3 s): the third line is the one in view
        assertEquals(2, ((LinearLayoutManager) lyrics.getLayoutManager()).findFirstCompletelyVisibleItemPosition());

        playPause.performClick();
        // Pausing gives state 2 and keeps index 0.
        assertEquals("paused", 2, player.getPlayState());
        assertEquals("same song", 0, player.getPlayingIndex());
        idle(100);
        assertFalse(playPause.isChecked());

        panel.findViewById(R.id.next).performClick();
        assertEquals("song index", 1, player.getPlayingIndex());
        idle(100);
        // The song without a tag shows "未知" as its artist, no cover, the lyric error tip and a
        // hidden lyrics list.
        assertEquals("b\n未知", title.getText().toString());
        assertNull(cover.getDrawable());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.load_lyric_error_tip).getVisibility());
        assertEquals(View.GONE, lyrics.getVisibility());
        panel.findViewById(R.id.previous).performClick();
        assertEquals("song index", 0, player.getPlayingIndex());

        // Each click moves the play mode one step: 1 after the first click, 2 after the second.
        panel.findViewById(R.id.play_mode).performClick();
        assertEquals("single", 1, player.getPlayMode());
        panel.findViewById(R.id.play_mode).performClick();
        assertEquals("random", 2, player.getPlayMode());

        panel.findViewById(R.id.auto_play_switch).performClick();
        assertTrue("boot play", player.isBootPlay());

        // Picking USB disk in the directory popup sets the player's source to 3 and the client
        // profile's source to USB_DISK. It also stores that code under "local_music".
        panel.findViewById(R.id.play_root_directory_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.usb_disk).performClick();
        assertEquals("USB disk", 3, player.getMusicSource());
        assertEquals(StorageType.USB_DISK, LocalPlayerClient.getInstance().buildProfile().getMusicSource());
        assertEquals(StorageType.USB_DISK.getCode(), new PreferenceHelper("local_music").getInt("music_source_key"));
    }

    // A frame at a time, as the clock reaches each one
    private static void idle(long millis) {
        // Runs millis / 15 + 1 steps. For example, idle(100) takes 7 steps, 0 to 90, which advance
        // 105 ms in all. With the choreographer paused, each step lets one frame through.
        for (long t = 0; t <= millis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    @Test
    public void directoryPopupClosedWithBackOpensAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // One popup instance is shown twice, closing it with back in between.
        LocalDirectoryPopup directory = LocalDirectoryPopup.create(StorageType.SDCARD, null);
        for (int i = 0; i < 2; i++) {
            directory.show(activity, activity.findViewById(android.R.id.content));
            WeatherFragmentTest.closeWithBack();
        }
    }
}
