/*
 * Callback receiving the result extra of text broadcasts, possibly null.
 */
package com.lorvatec.www.backgroundmusic6.other.szhklt;

public interface TextResultListener {
    void onTextResult(String text);
}
