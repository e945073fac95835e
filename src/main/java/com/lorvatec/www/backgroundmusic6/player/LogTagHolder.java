/*
 * Carries only a private tag built from its own class name; the empty constructor sets no state.
 */
package com.lorvatec.www.backgroundmusic6.player;

public class LogTagHolder {
    private static final String TAG = LogTagHolder.class.getSimpleName();

    public LogTagHolder() {

    }
}
