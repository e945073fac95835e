/*
 * Plays the device's local audio library from a foreground service. onCreate reads every
 * MediaStore audio row into musicList and observes LineInManager and VoiceAssistantController;
 * their notifications pass through update to handleStateChange, which calls play, pause,
 * playPrevious or playNext. Those methods choose an index by playMode and send PlayerAction
 * objects into MusicPlayer's state machine. MusicPlayer answers through the PlayerListener
 * callbacks, each of which updates the shared profile and posts a cloned copy on EventBus inside a
 * ProfileHolder. requestPlaying remembers whether playback is wanted, so playback can resume when
 * the line-in source becomes idle.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AlbumArtUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LyricFileUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LyricParser;
import com.lorvatec.www.backgroundmusic6.Utility.StringUtils;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;
import com.lorvatec.www.backgroundmusic6.bean.LocalPlayerProfile;
import com.lorvatec.www.backgroundmusic6.bean.Music;
import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;
import com.lorvatec.www.backgroundmusic6.holder.ProfileHolder;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalMusicService extends Service implements MusicPlayer.PlayerListener, Observer {
    private static final String TAG = LocalMusicService.class.getSimpleName();
    /**
     * Created as a field, so it exists before onCreate; MusicPlayer enters IdleState before
     * storing this listener, so no onStop fires at construction.
     */
    private MusicPlayer player = new MusicPlayer(this);

    /**
     * Null until onCreate fills it; every playback method checks for null or empty before indexing
     * it.
     */
    private List<Music> musicList;

    // 实例化播放器时，默认播放索引为-1
    private int playingIndex = -1;

    // 播放顺序，0：顺序播放，1：单曲循环播放，2：随机播放
    private int playMode = 0;

    // 是否正在播放请求
    private boolean requestPlaying;

    /**
     * Starts with the initial playMode of 0; onPrepared and onProgress copy the current playMode
     * into it.
     */
    private LocalPlayerProfile profile = new LocalPlayerProfile(StorageType.SDCARD, playMode);

    // 文本标识类
    private LogTagHolder tagHolder = new LogTagHolder();

    /**
     * A line-in source that is not idle wins: any notification then pauses without touching
     * requestPlaying, so a later LineInManager notification with requestPlaying still true
     * resumes. Voice PLAY, PREVIOUS_SONG and NEXT_SONG set requestPlaying, PAUSE clears it, and
     * the sleep actions leave it alone: ALARM pauses, and STOP plays again only if playback was
     * requested before the alarm.
     */
    private void handleStateChange(Observable observable, Object arg) {
        LogUtils.printDebugLog(TAG, "当前状态， isRequestPlaying： " + requestPlaying + " arg: " + arg + " " +
                "isLocalSource： " + LineInManager.getInstance().isLineInIdle());

        if (LineInManager.getInstance().isLineInIdle()) {
            if (observable instanceof LineInManager && requestPlaying) {
                play();
            } else if (observable instanceof VoiceAssistantController) {
                if (arg.equals(VoiceAssistantController.PlaybackAction.PREVIOUS_SONG)) {
                    requestPlaying = true;
                    playPrevious();
                } else if (arg.equals(VoiceAssistantController.PlaybackAction.PLAY)) {
                    requestPlaying = true;
                    play();
                } else if (arg.equals(VoiceAssistantController.PlaybackAction.PAUSE)) {
                    requestPlaying = false;
                    pause();
                } else if (arg.equals(VoiceAssistantController.PlaybackAction.NEXT_SONG)) {
                    requestPlaying = true;
                    playNext();
                } else if (arg.equals(VoiceAssistantController.SleepMode.ALARM)) {
                    pause();
                } else if (arg.equals(VoiceAssistantController.SleepMode.STOP)) {
                    if (requestPlaying) {
                        play();
                    }
                }
            }
        } else {
            pause();
        }
    }

    public LocalMusicService() {

    }

    /**
     * Lets a bound client pause and clear requestPlaying, so a later line-in or sleep-stop
     * notification does not resume playback.
     */
    public class LocalBinder extends Binder {
        public void pausePlayback() {
            requestPlaying = false;
            pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 1 with an empty Notification keeps the service in the foreground.
        startForeground(1, new Notification());
        // The list is read only here, so songs added to the media library later are not seen until
        // the service is created again.
        musicList = loadMusicList();
        // No song is loaded yet, so the first one loaded differs from the profile.
        profile.setMusicIndex(playingIndex);
        // Both singletons deliver notifications through update; onDestroy removes these observers.
        LineInManager.getInstance().addObserver(this);
        VoiceAssistantController.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the MediaPlayer directly, without an action, so no state change or listener
        // callback follows.
        player.release();
        LineInManager.getInstance().deleteObserver(this);
        VoiceAssistantController.getInstance().deleteObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof LineInManager) {
            LogUtils.printDebugLog(TAG, "接受到音源相关状态");
            handleStateChange(observable, arg);
        } else if (observable instanceof VoiceAssistantController) {
            // Voice notifications with a null argument are dropped because handleStateChange calls
            // arg.equals on them; line-in notifications pass with any argument, as that path never
            // reads it.
            if (arg != null) {
                LogUtils.printDebugLog(TAG, "接受到语音助手相关状态");
                handleStateChange(observable, arg);
            }
        }
    }

    /**
     * 从媒体库读取本地音频
     */
    private List<Music> loadMusicList() {
        List<Music> list = new ArrayList<>();
        // A null projection returns all columns, in the provider's default row order, which fixes
        // the indices held in playingIndex; a null cursor gives an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                music.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setSinger(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                music.setDataId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                music.setAlbumId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                list.add(music);
            }
            cursor.close();
        }
        return list;
    }

    private void playTrack(int playingIndex) {
        // Indices outside 0..size-1, including the initial -1, are ignored.
        if (playingIndex <= -1 || playingIndex >= musicList.size()) {
            return;
        }
        Music music = musicList.get(playingIndex);
        Bundle bundle = new Bundle();
        // Every PlayerState reads the path under this key; title, cover and lyrics are filled
        // later by onPrepared through loadMusicInfo.
        bundle.putString("file_uri_key", music.getData());
        // 1：加载音频文件
        player.dispatch(new PlayerAction(PlayerAction.ACTION_READY_PLAY, bundle));
    }

    /**
     * 加载音频相关信息
     */
    private void loadMusicInfo(int playingIndex) {
        if (playingIndex == -1 || musicList == null || musicList.size() == 0 || this.playingIndex >= musicList.size())
            return;

        LogUtils.printDebugLog("载入歌曲相关信息");
        Music music = musicList.get(playingIndex);
        if (music != null) {
            long albumId = music.getAlbumId();
            // An album id of -1 clears the cover instead of keeping the previous song's.
            if (albumId != -1) {
                Uri albumArtUri = AlbumArtUtils.getAlbumArtUri(this, music.getDataId(), albumId);
                profile.setAlbumCoverUri(albumArtUri);
            } else {
                profile.setAlbumCoverUri(null);
            }

            String name = music.getName();
            String singer = music.getSinger();

            StringBuilder titleBuilder = new StringBuilder();
            // Two lines, name then singer, for example "Song\nSinger", with the unknown_tip string
            // in place of a missing field.
            titleBuilder.append(name == null ? getString(R.string.unknown_tip) : name).append('\n')
                    .append(singer == null ? getString(R.string.unknown_tip) : singer);
            profile.setTitle(titleBuilder.toString());
            // The profile index changes only once the file is prepared, not when it is requested.
            profile.setMusicIndex(playingIndex);

            // 获取歌词相关信息
            String lyricText = LyricFileUtils.readLyricText(music.getData());
            // Stays null when no lyric text is found, which also clears the previous song's
            // lyrics.
            List lyrics = null;
            if (!StringUtils.isEmpty(lyricText)) {
                lyrics = LyricParser.parseLyrics(lyricText);
            }
            profile.setLyrics(lyrics);
        }
    }

    /**
     * 播放上一首
     */
    private void playPrevious() {
        if (musicList != null && musicList.size() > 0) {
            // With nothing played yet, previous starts at the first song whatever the mode.
            if (playingIndex == -1) {
                playingIndex = 0;
            } else {
                if (playMode == 0) {
                    // Sequential mode wraps backward: with 5 songs, index 0 goes to 4 and index 3
                    // goes to 2.
                    if (playingIndex == 0) {
                        playingIndex = musicList.size() - 1;
                    } else {
                        --playingIndex;
                        playingIndex = playingIndex % musicList.size();
                    }
                } else if (playMode == 1) {
                    // 单曲循环播放不处理
                } else if (playMode == 2) {
                    // 随机播放
                    int temp = randomIndex();
                    // Random mode takes an index other than the current one, falling back to 0 if
                    // randomIndex returns -1.
                    playingIndex = temp == -1 ? 0 : temp;
                }
            }

            LogUtils.printDebugLog(" playingMusicIndex: " + playingIndex);
            // In single-repeat mode the index is unchanged, so the same song is loaded again from
            // its start.
            playTrack(playingIndex);
        }
    }

    /**
     * 播放
     */
    private void play() {
        if (musicList != null && musicList.size() > 0) {
            // Only PlayingState counts as playing here; in any other state the request continues.
            if (player.isPlaying()) {
                return;
            }

            // The first play loads song 0, and finishing preparation dispatches ACTION_PLAY by
            // itself. Otherwise ACTION_PLAY is handled only by ReadyState, PauseState and
            // StopState; IdleState and ExceptionState ignore it.
            if (playingIndex == -1) {
                playingIndex = 0;
                playTrack(playingIndex);
            } else {
                // 2：开始播放
                player.dispatch(new PlayerAction(PlayerAction.ACTION_PLAY, null));
            }
        } else {
            LogUtils.printDebugLog(TAG, getString(R.string.not_found_local_music_tip));
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        LogUtils.printDebugLog("fire pause");
        if (musicList != null && musicList.size() > 0) {
            // Only PlayingState is paused; a request in any other state, such as while a file is
            // still preparing, is dropped.
            if (player.isPlaying()) {
                // 4：暂停
                player.dispatch(new PlayerAction(PlayerAction.ACTION_PAUSE, null));
            }
        }
    }

    /**
     * 播放下一首
     */
    private void playNext() {
        LogUtils.printDebugLog("当前模式， playMode: " + playMode);
        if (musicList != null && musicList.size() > 0) {
            if (playingIndex == -1) {
                playingIndex = 0;
            } else {
                if (playMode == 0) {
                    // Sequential mode wraps forward: with 5 songs, index 4 goes to 0.
                    ++playingIndex;
                    playingIndex = playingIndex % musicList.size();
                } else if (playMode == 1) {
                    // 单曲循环播放不处理
                } else if (playMode == 2) {
                    // 随机播放
                    int temp = randomIndex();
                    playingIndex = temp == -1 ? 0 : temp;
                }
            }
            playTrack(playingIndex);
        }
    }

    /**
     * 随机索引
     */
    private int randomIndex() {
        // Draws from 0..size-1 and draws again while the result equals the current index; with 4
        // songs at index 2, draws of 2 then 1 return 1. Returns -1 only for a null or empty list.
        int temp = -1;
        if (musicList != null && musicList.size() > 0) {
            int preIndex = playingIndex;
            do {
                temp = (int) (Math.random() * musicList.size());
            } while (temp == preIndex);
        }
        return temp;
    }

    /**
     * 获取当前播放器状态
     */
    private PlayerStatus currentPlayerStatus() {
        // Maps the state class to the exported status; IdleState, like any unlisted class, becomes
        // RELEASE, and a null player reports STOP.
        PlayerStatus status;
        if (player != null) {
            PlayerState state = player.getState();
            if (state instanceof ReadyState) {
                status = PlayerStatus.READY;
            } else if (state instanceof PlayState) {
                status = PlayerStatus.PLAY;
            } else if (state instanceof PlayingState) {
                status = PlayerStatus.PLAYING;
            } else if (state instanceof PauseState) {
                status = PlayerStatus.PAUSE;
            } else if (state instanceof ExceptionState) {
                status = PlayerStatus.EXCEPTION;
            } else if (state instanceof StopState) {
                status = PlayerStatus.STOP;
            } else {
                status = PlayerStatus.RELEASE;
            }
        } else {
            status = PlayerStatus.STOP;
        }

        return status;
    }

    /**
     * 拷贝一份状态数据
     */
    private LocalPlayerProfile copyProfile() {
        LocalPlayerProfile localPlayerProfile = null;
        try {
            // Subscribers get a clone, so later setter calls on profile do not change the posted
            // object's fields; if cloning fails, the ProfileHolder carries null.
            localPlayerProfile = (LocalPlayerProfile) profile.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return localPlayerProfile;
    }

    @Override
    public void onReady() {
        // Runs each time a file starts loading, so progress and duration read 0 until the file is
        // prepared.
        profile.setPlayerStatus(currentPlayerStatus());
        profile.setCurrentProgress(0);
        profile.setDuration(0);
        postState();
    }

    @Override
    public void onPrepared(int duration) {
        // Runs as PlayState is entered, so the posted status is PLAY, just before MusicPlayer
        // moves on to PlayingState.
        profile.setPlayMode(playMode);
        profile.setPlayerStatus(currentPlayerStatus());
        profile.setDuration(duration);
        loadMusicInfo(playingIndex);
        postState();
    }

    @Override
    public void onProgress(int progress, int duration) {
        profile.setPlayMode(playMode);
        profile.setPlayerStatus(currentPlayerStatus());
        profile.setCurrentProgress(progress);
        profile.setDuration(duration);
        postState();
    }

    @Override
    public void onError(Exception cause) {
        profile.setPlayerStatus(currentPlayerStatus());
        postState();
    }

    @Override
    public void onPause() {
        profile.setPlayerStatus(currentPlayerStatus());
        postState();
    }

    @Override
    public void onCompletion() {
        // The status set here is STOP, but playNext loads the next song at once, and its
        // ReadyState runs onReady, which posts READY; the post below also carries READY. StopState
        // is also entered by a stop action or a preparation error, which likewise moves to the
        // next song.
        profile.setPlayerStatus(currentPlayerStatus());
        playNext();
        postState();
    }

    @Override
    public void onStop() {
        // Reached when the player enters IdleState after a release action.
        profile.setPlayerStatus(currentPlayerStatus());
        postState();
    }

    public void postState() {
        // 拷贝一份状态数据进行提交
        EventBus.getDefault().post(new ProfileHolder(copyProfile()));
    }
}
