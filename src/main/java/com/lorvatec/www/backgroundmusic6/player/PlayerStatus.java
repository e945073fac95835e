/*
 * Statuses that LocalMusicService derives from state classes in currentPlayerStatus; RELEASE also
 * stands for IdleState.
 */
package com.lorvatec.www.backgroundmusic6.player;

/**
 * 方便和外界交互的状态
 */
public enum PlayerStatus {
    READY, PLAY, PLAYING, PAUSE, EXCEPTION, STOP, RELEASE
}
