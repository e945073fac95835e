/*
 * Runs the local music service against the sample songs and checks which song is actually playing,
 * through the private MediaPlayer inside the service's MusicPlayer. voice() sends the broadcasts
 * the voice desktop would and then lets the main looper run, and idle() advances looper time in
 * small steps so completions and panel updates fall due in order. Hosts holds the player app and
 * the service the tests drive; the second test replaces Hosts.localMusic with a new service at its
 * end.
 */
package com.lorvatec.www.backgroundmusic6.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.Hosts;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.MainActivity;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The service with the media store's songs (the sample songs 晚风, with its .lrc, and 清晨, three
 * seconds each), driven as a user drives it: by what the voice desktop broadcasts.
 */
@RunWith(HostedTestRunner.class)
public class LocalMusicServiceTest {
    /**
     * A fresh empty folder for each test; given to the player app, it leaves that app with no
     * songs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void voicePlaysSkipsAndPausesTheSongsTheHomePanelShowsAndATilePressStopsThem() throws Exception {
        // the player app has no songs, so what the panel shows comes from the service
        Hosts.player.setMusicDir(folder.getRoot());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // the disk turns while a song plays: frames wait for the clock
        ShadowChoreographer.setPaused(true);
        // The local music panel is a child of the activity's first fragment, found by its tag.
        View panel = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("local_music_tag").getView();
        TextView title = panel.findViewById(R.id.song_name_and_singer_name);
        RecyclerView lyrics = panel.findViewById(R.id.lyrics);
        ToggleButton playPause = panel.findViewById(R.id.play_pause);

        voice("TEXT_RESULT", "播放音乐");
        assertEquals("晚风", playing());
        assertEquals("晚风\n林小北", title.getText().toString());
        // Nine lyric rows come from 晚风's .lrc; 清晨 has none, so after the skip the lyric error tip
        // is visible.
        assertEquals(9, lyrics.getAdapter().getItemCount());
        assertTrue(playPause.isChecked());
        voice("TEXT_RESULT", "下一首");
        assertEquals("清晨", playing());
        assertEquals("清晨\n周远", title.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.load_lyric_error_tip).getVisibility());
        voice("TEXT_RESULT", "暂停");
        assertNull(playing());
        assertFalse(playPause.isChecked());

        voice("TEXT_RESULT", "播放");
        assertEquals("清晨", playing());
        // Tapping the online music tile stops the local song, and starting and stopping line-in
        // afterwards does not bring it back, unlike the second test, where line-in interrupted a
        // song that was playing.
        activity.findViewById(R.id.online_music).performClick();
        assertNull(playing());
        LineInManager.getInstance().startLineIn();
        LineInManager.getInstance().stop();
        assertNull(playing());
    }

    @Test
    public void skipsWrapEndedSongsMoveOnAndOnlyARequestedPlayResumes() throws Exception {
        // With two songs, previous from nothing starts the first, previous from the first wraps to
        // the last, and next from the last wraps to the first.
        voice("TEXT_RESULT", "上一首");
        assertEquals("nothing played yet: the first song", "晚风", playing());
        voice("TEXT_RESULT", "上一曲");
        assertEquals("清晨", playing());
        voice("TEXT_RESULT", "下一曲");
        assertEquals("晚风", playing());
        // 3000 ms of looper time, 201 steps of 15 ms, outlasts the three-second song, so its
        // completion moves playback on to the next one.
        idle(3000);
        assertEquals("the ended song moves on", "清晨", playing());

        LineInManager.getInstance().startLineIn();
        assertNull(playing());
        LineInManager.getInstance().stop();
        assertEquals("清晨", playing());
        // A PLAYING status from the desktop silences the song and STOP gives it back, but after a
        // voice pause neither STOP nor the end of line-in resumes it.
        voice("PLAYER_STATUS", "PLAYING");
        assertNull("the voice desktop takes the speaker", playing());
        voice("PLAYER_STATUS", "STOP");
        assertEquals("清晨", playing());
        voice("TEXT_RESULT", "暂停");
        voice("PLAYER_STATUS", "STOP");
        LineInManager.getInstance().stop();
        assertNull(playing());
        // Duration 3000 with a preparation delay of -1: Robolectric then never completes the
        // preparation of 晚风 by itself, so the next skip, wrapping from 清晨 to 晚风, waits until the
        // error listener is fired.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File("target/player-music", "晚风.mp3")
                .getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, -1));
        voice("TEXT_RESULT", "下一首");
        shadowOf(mediaPlayer()).invokeErrorListener(1, 0);
        idle(100);
        assertEquals("a song that fails to prepare is skipped", "清晨", playing());

        // The old service is destroyed and a new one started after the player app's folder is
        // emptied again, so the new service starts with no songs.
        Hosts.localMusic.onDestroy();
        Hosts.player.setMusicDir(folder.getRoot());
        Hosts.localMusic = Robolectric.setupService(LocalMusicService.class);
        voice("TEXT_RESULT", "播放");
        assertNull("an empty media store plays nothing", playing());
    }

    /**
     * TEXT_RESULT carries the words under "result"; any other action is a player status, sent with
     * type 1 and the said value as "status". The 100 ms idle lets the receiver and the player act
     * on it.
     */
    private static void voice(String action, String said) {
        Intent intent = new Intent("com.szhklt.VoiceAssistant." + action);
        RuntimeEnvironment.getApplication().sendBroadcast(action.equals("TEXT_RESULT")
                ? intent.putExtra("result", said) : intent.putExtra("type", 1).putExtra("status", said));
        idle(100);
    }

    /**
     * Steps of 15 ms up to and including millis: idle(100) runs t = 0, 15, ..., 90, seven steps or
     * 105 ms.
     */
    private static void idle(long millis) {
        for (long t = 0; t <= millis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    /** The sample song the service's MediaPlayer is playing, or null while it plays none. */
    private static String playing() throws Exception {
        MediaPlayer mediaPlayer = mediaPlayer();
        // Compares the data source with each sample file in target/player-music; a player that
        // exists but is not playing gives null.
        for (String song : new String[]{"晚风", "清晨"}) {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && shadowOf(mediaPlayer).getDataSource()
                    .equals(DataSource.toDataSource(new File("target/player-music", song + ".mp3").getAbsolutePath()))) {
                return song;
            }
        }
        return null;
    }

    /**
     * Reads the private player field of Hosts.localMusic, then that MusicPlayer's private
     * mediaPlayer.
     */
    private static MediaPlayer mediaPlayer() throws Exception {
        return (MediaPlayer) field(MusicPlayer.class, "mediaPlayer")
                .get(field(LocalMusicService.class, "player").get(Hosts.localMusic));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
