/*
 * Wraps one named, app-private SharedPreferences file obtained from the application instance. Its
 * typed getters fall back to fixed defaults, and each setter writes synchronously.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lorvatec.www.backgroundmusic6.base.MyApplication;

public class PreferenceHelper {
    private SharedPreferences preferences;

    /**
     * Each name selects its own file, and helpers built with the same name share the same data.
     */
    public PreferenceHelper(String name) {
        preferences = MyApplication.getInstance().getSharedPreferences(name,
                Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        String value = null;
        if (preferences != null) {
            // Null when the key is absent.
            value = preferences.getString(key, null);
        }
        return value;
    }

    public void putInt(String key, int value) {

        if (preferences != null) {
            Editor edit = preferences.edit();
            edit.putInt(key, value);

            // commit writes to disk before returning, and its success result is ignored. Each put
            // runs its own edit, so two puts mean two writes.
            edit.commit();
        }

    }

    public void putString(String key, String value) {

        if (preferences != null) {
            Editor edit = preferences.edit();
            edit.putString(key, value);

            edit.commit();
        }

    }

    public void putBoolean(String key, boolean value) {

        if (preferences != null) {
            Editor edit = preferences.edit();
            edit.putBoolean(key, value);

            edit.commit();
        }

    }

    public int getIntWithDefault(String key, int defaultValue) {
        int value = 0;

        if (preferences != null) {
            value = preferences.getInt(key, defaultValue);
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean flag = false;
        if (preferences != null) {
            flag = preferences.getBoolean(key, false);
        }
        return flag;
    }

    public int getInt(String key) {
        int value = 0;

        if (preferences != null) {
            // An absent key reads as 0, which cannot be told apart from a stored 0;
            // getIntWithDefault lets the caller pick the fallback.
            value = preferences.getInt(key, 0);
        }
        return value;
    }
}
