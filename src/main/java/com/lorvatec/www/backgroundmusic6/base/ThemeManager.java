/*
 * Stores the chosen background image id in "theme_manage" preferences and tells Observers the new
 * id whenever it is set. getInstance creates the single instance lazily on its first call.
 */
package com.lorvatec.www.backgroundmusic6.base;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.PreferenceHelper;

import java.util.Observable;

public class ThemeManager extends Observable {
    private static final String PRE_UI_INTERFACE_BACKGROUD_ID_KEY = "ui_interface_backgroud_id_key";
    private static ThemeManager instance;
    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }

        return instance;
    }

    private final PreferenceHelper preferences;

    private ThemeManager() {
        preferences = new PreferenceHelper("theme_manage");
    }

    public void setBackgroundId(int id) {
        preferences.putInt(PRE_UI_INTERFACE_BACKGROUD_ID_KEY, id);
        setChanged();
        // Passes the id as the argument, so observers get the new value without reading it back.
        notifyObservers(id);
    }

    public int getBackgroundId() {
        // Falls back to R.mipmap.main_background1 when no id has been stored.
        return preferences.getIntWithDefault(PRE_UI_INTERFACE_BACKGROUD_ID_KEY, R.mipmap.main_background1);
    }
}
