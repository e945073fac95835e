/*
 * Lists the operations a player state may call on its player; a state hands control to the next
 * through setState and acts through the rest.
 */
package com.lorvatec.www.backgroundmusic6.player;

/**
 * What the player states may do to the player they drive. MusicPlayer implements it on its
 * MediaPlayer.
 */
public interface PlayerController {
    /**
     * progressRate is a fraction of the duration, from 0 to 1.
     */
    void seekTo(float progressRate);

    void setState(PlayerState state);

    void load(String filepath);

    void play();

    void startProgressUpdates();

    void pause();

    void stop();

    void release();

    void destroy();
}
