/*
 * Keeps one process-wide connection to a separate player service over AIDL and republishes that
 * player's state as LocalPlayerProfile objects on the default EventBus, wrapped in ProfileHolder.
 * The first getInstance call creates the client and runs init, which binds the service, registers
 * for four player broadcasts and starts a one-second poll on the main looper. Control methods
 * forward to the bound PlayerProvider and post a fresh profile when the remote call succeeds. The
 * service connection, each received broadcast and each poll tick while playing also post a
 * profile. Every call checks remoteController first, so before binding completes, commands do
 * nothing and queries return defaults.
 */
package com.lorvatec.www.backgroundmusic6.other;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LyricFileUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LyricParser;
import com.lorvatec.www.backgroundmusic6.Utility.StringUtils;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.bean.LocalPlayerProfile;
import com.lorvatec.www.backgroundmusic6.holder.ProfileHolder;
import com.lorvatec.www.backgroundmusic6.player.PlayerStatus;
import com.lorvatec.www.backgroundmusic6.player.StorageType;
import com.player.remote.aidl.PlayerProvider;
import com.player.remote.aidl.SongInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class LocalPlayerClient extends BroadcastReceiver{
    /**
     * Set by the first getInstance call, which also runs init for that instance.
     */
    private static LocalPlayerClient instance;
    private static final String logTag = LocalPlayerClient.class.getSimpleName();
    /**
     * Application-wide context from MyApplication, used to bind the service, register the receiver
     * and load the unknown_tip string.
     */
    private final Context context = MyApplication.getInstance();

    /**
     * Null until onServiceConnected. Each method checks it and falls back to a default (false,
     * STOP, SDCARD or null) instead of calling the service.
     */
    private PlayerProvider remoteController;

    private LocalPlayerClient() {
    }

    public static LocalPlayerClient getInstance() {
        if (instance == null) {
            instance = new LocalPlayerClient();
            instance.init();
        }
        return instance;
    }
    /**
     * Polls once a second on the main thread. Every tick reschedules message 1, and only ticks
     * that find the player playing post a profile, so progress updates flow while playing and
     * pause otherwise without ending the loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isPlaying()) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                if (msg.what == 1) {
                    postStatusEvent();
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return false;

        }
    });
    // 匿名内部类实现 ServiceConnection 接口
    private ServiceConnection connection = new ServiceConnection() {
        /**
         * 当服务建立连接的时候会被调用
         *
         * @param componentName 组件名
         * @param iBinder       播放器服务的 Binder
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Converts the binder into the PlayerProvider proxy so calls now reach the service.
            // The immediate post gives subscribers a first profile without waiting for the poll.
            remoteController = PlayerProvider.Stub.asInterface(iBinder);
            LogUtils.printDebugLog(logTag, " onServiceConnected, localPlayerController：" + remoteController);
            postStatusEvent();
        }

        /**
         * 当服务断开时会被调用，随后重新绑定
         *
         * @param componentName 组件名
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.printDebugLog(logTag, " onServiceDisconnected");
            // Rebinds with the same connection so remoteController is replaced when the service
            // returns. Until then the old proxy stays in the field, and its calls fail with
            // RemoteException, which each method catches.
            bindPlayerService();
        }
    };

    private void init() {
        bindPlayerService();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dfzt.musicPlayer.action.mode");
        filter.addAction("com.dfzt.musicPlayer.action.pause");
        filter.addAction("com.dfzt.musicPlayer.action.play");
        filter.addAction("com.dfzt.musicPlayer.action.stop");
        // Registers this object on the application context for four player action broadcasts, so
        // each of them triggers onReceive.
        context.registerReceiver(this, filter);
        LogUtils.printDebugLog(logTag, "绑定服务");
        // Starts the poll loop whether or not the service is bound yet; ticks before binding find
        // the player not playing and just reschedule.
        handler.sendEmptyMessageDelayed(1, 1000);
    }
    private void bindPlayerService() {
        Intent intent = new Intent();
        // The action is combined with an explicit package, which Android requires for intents
        // passed to bindService.
        intent.setAction("com.dfzt.music_player.aidl");
        intent.setPackage("com.dfzt.newmyplayer");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE); // 绑定服务
    }

    /**
     * Playing means getPlayState() returns 1. Being unbound or a remote failure counts as not
     * playing.
     */
    private boolean isPlaying() {
        boolean isPlaying;
        if (remoteController == null) {
            isPlaying =  false;
        }else {
            try {
                // Only state 1 counts as playing. getPlayerStatus maps the same codes: 1 to
                // PLAYING, 2 to PAUSE and any other to STOP.
                isPlaying = (remoteController.getPlayState() == 1);
            } catch (RemoteException e) {
                e.printStackTrace();
                isPlaying = false;
            }
        }
        return isPlaying;
    }

    private StorageType getMusicSource() {
        StorageType storageType;
        if (remoteController == null) {
            storageType = StorageType.SDCARD;
        }else {
            try {
                int musicSource = remoteController.getMusicSource();
                // Remote codes are 1 for SDCARD, 2 for EXTSD and any other value for USB_DISK.
                // setMusicSource sends the reverse mapping.
                if (musicSource == 1) {
                    storageType = StorageType.SDCARD;
                }else if (musicSource == 2){
                    storageType = StorageType.EXTSD;
                }else {
                    storageType = StorageType.USB_DISK;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                storageType = StorageType.SDCARD;
            }
        }
        return storageType;
    }

    private PlayerStatus getPlayerStatus() {
        PlayerStatus playerStatus;
        if (remoteController == null) {
            playerStatus = PlayerStatus.STOP;
        }else {
            try {
                int status = remoteController.getPlayState();
                if (status == 1) {
                    playerStatus = PlayerStatus.PLAYING;
                }else if (status == 2){
                    playerStatus = PlayerStatus.PAUSE;
                }else {
                    playerStatus = PlayerStatus.STOP;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                playerStatus = PlayerStatus.STOP;
            }
        }
        return playerStatus;
    }
    /**
     * buildProfile returns null while unbound, so subscribers can receive a ProfileHolder wrapping
     * null.
     */
    private void postStatusEvent() {
        EventBus.getDefault().post(new ProfileHolder(buildProfile()));
    }
    /**
     * The mode value goes to the service unchanged. As with the other commands, a profile is
     * posted only when the remote call did not throw.
     */
    public void setPlayMode(int playMode) {
        if (remoteController != null) {
            try {
                remoteController.setPlayMode(playMode);
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void setMusicSource(StorageType storageType) {
        if (remoteController != null) {
            // A null source is ignored, while an unlisted enum value falls through to code 1
            // (SDCARD) below.
            if (storageType == null) {
                return;
            }
            int musicSource;
            if (storageType == StorageType.SDCARD) {
                musicSource = 1;
            }else if (storageType == StorageType.EXTSD) {
                musicSource = 2;
            }else if (storageType == StorageType.USB_DISK) {
                musicSource = 3;
            }else {
                musicSource = 1;
            }
            try {
                remoteController.setMusicSource(musicSource);
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBootPlay(boolean isBootPlay) {
        if (remoteController != null) {
            try {
                remoteController.setBootPlay(isBootPlay);
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports false both when unbound and when the remote call fails, so false does not prove the
     * setting is off.
     */
    public boolean isBootPlay() {
        if (remoteController != null) {
            try {
                return remoteController.isBootPlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pause() {
        if (remoteController != null) {
            try {
                remoteController.pause();
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        LogUtils.printDebugLog(logTag, "requestPlay localPlayerController: " + remoteController);
        if (remoteController != null) {
            try {
                remoteController.play();     //通过远程调用方法
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void playPrevious() {
        if (remoteController != null) {
            try {
                remoteController.previous();
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playNext() {
        if (remoteController != null) {
            try {
                remoteController.next();
                postStatusEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    private void fillProfile(LocalPlayerProfile profile, SongInfo songInfo) {
        if (profile == null || songInfo == null) {
            return;
        }
        profile.setAlbumCoverUri(Uri.parse(songInfo.getAlbumUri()));
        String songTitle = songInfo.getTitle();
        String artist = songInfo.getArtist();
        StringBuilder titleBuilder = new StringBuilder();
        if (songTitle == null) {
            songTitle = context.getString(R.string.unknown_tip);
        }else {
            // Drops everything from the last dot on, e.g. "song.mp3" becomes "song" and "a.b.mp3"
            // becomes "a.b". A title without a dot is kept whole.
            int index = songTitle.lastIndexOf('.');
            if (index != -1) {
                songTitle = songTitle.substring(0, index);
            }
        }
        // The title field holds two lines, the song and then the artist, e.g. "Song" above
        // "Artist". Each is replaced by the unknown_tip string when null.
        titleBuilder.append(songTitle).append('\n').append(artist == null ? context.getString(R.string.unknown_tip) : artist);
        profile.setTitle(titleBuilder.toString());
        String lyricContent = LyricFileUtils.readLyricText(songInfo.getPath());
        // Lyrics are read from the song's file path. Null or empty text leaves the profile without
        // lyrics rather than holding an empty parse.
        profile.setLyrics(StringUtils.isEmpty(lyricContent) ? null : LyricParser.parseLyrics(lyricContent));
    }
    /**
     * 创建播放器详情对象，该对象包括播放源、播放状态、播放进度、专辑封面、专辑歌名、歌词等信息
     */
    public LocalPlayerProfile  buildProfile() {
        // No profile at all while unbound, so callers must handle null.
        if (remoteController == null) {
            return null;
        }
        // Fields are filled one remote call at a time. If a call throws, the profile is still
        // returned with whatever was set before the failure.
        LocalPlayerProfile profile = null;
        try {
            profile = new LocalPlayerProfile();     //创建本地播放的对象
            //播放源
            profile.setMusicSource(getMusicSource());
            //当前进度
            profile.setCurrentProgress(remoteController.getProgress());
            //播放总时长
            profile.setDuration(remoteController.getDuration());
            //播放状态
            profile.setPlayerStatus(getPlayerStatus());
            //播放模式
            profile.setPlayMode(remoteController.getPlayMode());
            //是否开启开机播放
            profile.setBootPlay(remoteController.isBootPlay());
            //当前播放列表的位置
            int index = remoteController.getPlayingIndex();
            profile.setMusicIndex(index);
            //当前歌曲的信息与歌词
            List<SongInfo> list = remoteController.getSongList();
            // An index of -1, a null list or an index past the end leaves title, cover and lyrics
            // unset; e.g. index 3 with a three-song list is skipped.
            if (index != -1 && list != null && index < list.size()) {
                fillProfile(profile, list.get(index));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtils.printDebugLog(logTag, "本地音乐描述参数异常：" + e);
        }
        return profile;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Republishes the current profile for any registered player broadcast without looking at
        // the intent's action or extras.
        postStatusEvent();
    }
}
