package com.lorvatec.www.backgroundmusic6.other.szhklt;

/**
 * Matched by exact name against the broadcast's "status" string.
 */
public enum PlayerStatus {
    PLAYING,//播放中
    INIT,
    PAUSE,//暂停
    BUFFERING,
    STOP//关闭
}
