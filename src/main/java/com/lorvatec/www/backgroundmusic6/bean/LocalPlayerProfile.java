/*
 * Holds the mutable state of one local playback session in a single object: the music source, play
 * mode and status, progress and duration, cover Uri, title, lyrics, track index and a boot-play
 * flag. Every setter stores its value unchanged, including null, and runs no checks. Copies come
 * from clone(), and equals() compares the track index only.
 */
package com.lorvatec.www.backgroundmusic6.bean;

import android.net.Uri;

import com.lorvatec.www.backgroundmusic6.player.PlayerStatus;
import com.lorvatec.www.backgroundmusic6.player.StorageType;

import java.util.List;

/**
 * 本地播放器整个存在周期内持有的音频属性.
 */
public class LocalPlayerProfile implements Cloneable {
    private StorageType musicSource;
    private int playMode;
    private PlayerStatus playerStatus;
    private long currentProgress;
    private long duration;
    private Uri albumCoverUri;
    private String title;
    private List<Lyric> lyrics;
    private int musicIndex;
    private boolean isBootPlay;

    public LocalPlayerProfile() {
    }

    /**
     * Only the source and mode are filled here; every other field keeps its Java default (null, 0
     * or false) until its setter runs.
     */
    public LocalPlayerProfile(StorageType musicSource, int playMode) {
        this.musicSource = musicSource;
        this.playMode = playMode;
    }

    /**
     * Object.clone() makes a shallow copy, so the clone shares the same lyrics List and Uri
     * instances, and editing the list through one copy shows through the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Two profiles are equal whenever their musicIndex values match, even if title, status or
     * progress differ; for example, two profiles at index 3 compare equal. A null argument or any
     * object that is not a profile gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return null != obj && obj instanceof LocalPlayerProfile && this.musicIndex ==
                ((LocalPlayerProfile) obj).getMusicIndex();
    }

    public Uri getAlbumCoverUri() {
        return albumCoverUri;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getDuration() {
        return duration;
    }

    public List<Lyric> getLyrics() {
        return lyrics;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public StorageType getMusicSource() {
        return musicSource;
    }

    public int getPlayMode() {
        return playMode;
    }

    public PlayerStatus getPlayerStatus() {
        return playerStatus;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBootPlay() {
        return isBootPlay;
    }

    public void setAlbumCoverUri(Uri albumCoverUri) {
        this.albumCoverUri = albumCoverUri;
    }

    public void setBootPlay(boolean bootPlay) {
        isBootPlay = bootPlay;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLyrics(List<Lyric> lyrics) {
        this.lyrics = lyrics;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public void setMusicSource(StorageType musicSource) {
        this.musicSource = musicSource;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setPlayerStatus(PlayerStatus playerStatus) {
        this.playerStatus = playerStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "LocalPlayerProfile{" +
                "musicSource=" + musicSource +
                ", playMode=" + playMode +
                ", playerStatus=" + playerStatus +
                ", currentProgress=" + currentProgress +
                ", duration=" + duration +
                ", albumCoverUri=" + albumCoverUri +
                ", title='" + title + '\'' +
                ", lyrics=" + lyrics +
                ", musicIndex=" + musicIndex +
                ", isBootPlay=" + isBootPlay +
                '}';
    }
}
