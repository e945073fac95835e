/*
 * Callback receiving the count extra of the count broadcast.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

public interface CountListener {
    void onCount(String count);
}
