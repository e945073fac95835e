/*
 * Receives song metadata deserialized from a lyrics website response, one field per JSON key, with
 * plain accessors and no validation.
 */
package com.lorvatec.www.backgroundmusic6.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 歌词网站返回的歌曲meta数据.
 */
public class LyricsFanMusicMeta {
    /**
     * "sid": 歌曲id,
     * "aid": 专辑id,
     * "artist_id": 歌手id,
     * "song": 歌曲名
     */

    private int sid;
    private int aid;
    @JSONField(name = "artist_id")
    private int artistId;
    private String song;
    private String lrc;

    public int getAid() {
        return aid;
    }

    public int getArtistId() {
        return artistId;
    }

    public String getLrc() {
        return lrc;
    }

    public int getSid() {
        return sid;
    }

    public String getSong() {
        return song;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSong(String song) {
        this.song = song;
    }
}
