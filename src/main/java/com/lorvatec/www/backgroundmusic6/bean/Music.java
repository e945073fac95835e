/*
 * Carries one song's metadata: text for data, name, singer and album, plus two long ids. Setters
 * store values unchanged, and nothing here links the ids to the strings or checks them against
 * each other.
 */
package com.lorvatec.www.backgroundmusic6.bean;

/**
 * Music实体类
 */
public class Music {

    private String data;
    private String name;
    private String singer;
    private String album;
    private long dataId;
    private long albumId;

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getData() {
        return data;
    }

    public long getDataId() {
        return dataId;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * String fields are wrapped in single quotes and the ids are not, so a missing name prints as
     * name='null' while an unset id prints as 0.
     */
    @Override
    public String toString() {
        return "Music{" +
                "data='" + data + '\'' +
                ", name='" + name + '\'' +
                ", singer='" + singer + '\'' +
                ", album='" + album + '\'' +
                ", dataId=" + dataId +
                ", albumId=" + albumId +
                '}';
    }
}
