/*
 * Callback for status broadcasts; either argument may be null.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

public interface PlayerStatusListener {
    void onPlayerStatus(VoiceChannel channel, PlayerStatus status);
}
