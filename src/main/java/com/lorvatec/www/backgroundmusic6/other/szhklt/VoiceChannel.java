package com.lorvatec.www.backgroundmusic6.other.szhklt;

/**
 * KW comes from broadcast type 0, MEDIA from type 1.
 */
public enum VoiceChannel {
    KW,
    MEDIA
}
