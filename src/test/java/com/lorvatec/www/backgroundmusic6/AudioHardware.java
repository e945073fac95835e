/*
 * Stores every parameter in one static map that all instances share; Hosts clears it and sets
 * "linein" before each test, and tests may read or seed the map directly.
 */
package com.lorvatec.www.backgroundmusic6;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The panel's audio hardware behind AudioManager's parameters: it keeps each "key=value" pair it
 * is given (';'-separated, the last ';' optional) and answers getParameters(key) with the value
 * alone, as the board's audio HAL does. Registered for every test in robolectric.properties.
 */
@Implements(AudioManager.class)
public class AudioHardware extends ShadowAudioManager {
    public static final Map<String, String> parameters = new HashMap<>();

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int equals = pair.indexOf('=');
            // A pair with no '=' or an empty key is skipped, so "a=1;b" stores only a→1. The value
            // is everything after the first '=', so "k=x=y" stores "x=y".
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        // The whole argument is looked up as one key, so a query naming two keys such as "a;b"
        // finds nothing. A missing key answers "" rather than null.
        String value = parameters.get(keys);
        return value == null ? "" : value;
    }
}
