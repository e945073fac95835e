/*
 * Stand-in for the player app com.dfzt.newmyplayer, the device's own music player whose service
 * the panel binds with action com.dfzt.music_player.aidl and drives over PlayerProvider. No build
 * of it is served here. It keeps the player's state as set through the calls: the play state
 * (1 playing, 2 paused, 0 stopped), the play mode (0 loop, 1 single, 2 random), the music source
 * (1 internal, 2 SD card, 3 USB disk), the boot-play flag and the current song's index.
 *
 * Its song list is the audio files of one folder (setMusicDir), sorted by name: the title is the
 * file name, the artist comes from the file's ID3v1 tag (read as GBK, the usual encoding of
 * Chinese ID3v1 tags), the duration from MediaMetadataRetriever (0 where the host cannot tell),
 * the album URI is the file: URI of a picture named like the song beside it (<song>.jpg or .png),
 * else empty. The progress runs on the device clock while playing. It does not decode
 * or play any audio.
 */
package com.dfzt.newmyplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.player.remote.aidl.PlayerProvider;
import com.player.remote.aidl.SongInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service {
    private static final String TAG = "PlayerService";
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "flac", "ape", "aac", "m4a", "ogg", "wma");

    private final List<SongInfo> songs = new ArrayList<>();
    private final Random random = new Random();
    private int index = -1;
    private int status;
    private int playMode;
    private int musicSource = 1;
    private boolean bootPlay;
    private long playedMs;
    private long playingSince;

    private final PlayerProvider.Stub binder = new PlayerProvider.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void play() {
            if (index != -1 && status != 1) {
                playingSince = SystemClock.elapsedRealtime();
                status = 1;
            }
        }

        @Override
        public void pause() {
            if (status == 1) {
                playedMs += SystemClock.elapsedRealtime() - playingSince;
                status = 2;
            }
        }

        @Override
        public void previous() {
            moveTo(index - 1);
        }

        @Override
        public void next() {
            moveTo(index + 1);
        }

        @Override
        public int getPlayState() {
            return status;
        }

        @Override
        public void setPlayMode(int mode) {
            playMode = mode;
        }

        @Override
        public int getPlayMode() {
            return playMode;
        }

        @Override
        public void setMusicSource(int source) {
            musicSource = source;
        }

        @Override
        public int getMusicSource() {
            return musicSource;
        }

        @Override
        public void setBootPlay(boolean enabled) {
            bootPlay = enabled;
        }

        @Override
        public boolean isBootPlay() {
            return bootPlay;
        }

        @Override
        public int getPlayingIndex() {
            return index;
        }

        @Override
        public List<SongInfo> getSongList() {
            return new ArrayList<>(songs);
        }

        @Override
        public long getProgress() {
            return status == 1 ? playedMs + SystemClock.elapsedRealtime() - playingSince : playedMs;
        }

        @Override
        public long getDuration() {
            return index == -1 ? 0 : durationOf(songs.get(index).getPath());
        }

        // The panel makes none of the calls below.
        @Override
        public void setLooping(boolean looping) {
            throw new UnsupportedOperationException("setLooping");
        }

        @Override
        public void setVolume(int volume) {
            throw new UnsupportedOperationException("setVolume");
        }

        @Override
        public String getCurrentTitle() {
            throw new UnsupportedOperationException("getCurrentTitle");
        }

        @Override
        public void setPosition(int position) {
            throw new UnsupportedOperationException("setPosition");
        }

        @Override
        public List<String> getPlaylistNames() {
            throw new UnsupportedOperationException("getPlaylistNames");
        }

        @Override
        public void selectPlaylist(String name) {
            throw new UnsupportedOperationException("selectPlaylist");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Makes the audio files of dir the song list, stopped at the first song.
     */
    public void setMusicDir(File dir) {
        songs.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (file.isFile() && AUDIO_EXTENSIONS.contains(extension)) {
                    songs.add(new SongInfo(name, artistOf(file), file.getAbsolutePath(), coverOf(file)));
                }
            }
        }
        index = songs.isEmpty() ? -1 : 0;
        status = 0;
        playedMs = 0;
        Log.i(TAG, songs.size() + " songs in " + dir);
    }

    // A song change starts the new song from its beginning; in random mode it is another song
    // picked at random.
    private void moveTo(int newIndex) {
        if (songs.isEmpty()) {
            return;
        }
        if (playMode == 2 && songs.size() > 1) {
            newIndex = (index + 1 + random.nextInt(songs.size() - 1)) % songs.size();
        }
        index = (newIndex + songs.size()) % songs.size();
        playedMs = 0;
        playingSince = SystemClock.elapsedRealtime();
        status = 1;
    }

    // The artist field of the ID3v1 tag (the last 128 bytes, starting "TAG"), or null.
    private static String artistOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (in.length() < 128) {
                return null;
            }
            byte[] tag = new byte[128];
            in.seek(in.length() - 128);
            in.readFully(tag);
            if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
                return null;
            }
            String artist = new String(tag, 33, 30, Charset.forName("GBK")).replace('\0', ' ').trim();
            return artist.isEmpty() ? null : artist;
        } catch (IOException e) {
            return null;
        }
    }

    // The file: URI of <song>.jpg or <song>.png beside the song, or "".
    private static String coverOf(File song) {
        String base = song.getPath().substring(0, song.getPath().lastIndexOf('.'));
        for (String extension : new String[]{".jpg", ".png"}) {
            if (new File(base + extension).isFile()) {
                return Uri.fromFile(new File(base + extension)).toString();
            }
        }
        return "";
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "release: " + e);
            }
        }
    }
}
