/*
 * Singleton holding an optional Forwarder. stop calls its execute and isPlaying returns its
 * enabled state; both do nothing or return false while player holds no Forwarder.
 */
package com.lorvatec.www.backgroundmusic6.other;

import app.control.Forwarder;

public class PlayerController {
    public static Boolean enabled = false;
    private static final String logTag = PlayerController.class.getSimpleName();

    private static PlayerController instance = new PlayerController();

    public static  PlayerController getInstance(){
        if (instance == null){
            instance = new PlayerController();
        }
        return instance;
    }
    private Forwarder player = null;
    private PlayerController(){
    }
    public void stop() {
        if (player != null) {
            player.execute();
        }
    }
    public boolean isPlaying() {
        return (player != null) ? player.isEnabled() : false;
    }
}
