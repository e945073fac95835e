/*
 * One timed lyric line, an int time point paired with its text; toString joins them with a colon,
 * so (1500, "hi") prints as "1500:hi".
 */
package com.lorvatec.www.backgroundmusic6.bean;

/**
 * 歌词实体
 */
public class Lyric {
    private int timePoint;
    private String content;

    public Lyric(int timePoint, String content) {
        this.timePoint = timePoint;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getTimePoint() {
        return timePoint;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimePoint(int timePoint) {
        this.timePoint = timePoint;
    }

    @Override
    public String toString() {
        return timePoint + ":" + content;
    }
}
