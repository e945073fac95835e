/*
 * Holds a fixed table of service endpoints keyed by short names, filled once in the static
 * initializer and read by key through getUrl.
 */
package com.lorvatec.www.backgroundmusic6.base;

import java.util.HashMap;

public class ApiUrls {
    public static final HashMap<String, StringBuilder> urls = new HashMap<>();

    static {
        synchronized (ApiUrls.class) {
            urls.put("lyric_by_song_name", new StringBuilder("http://gecimi.com/api/lyric/"));
            urls.put("xin_zhi_weather", new StringBuilder("https://api.seniverse.com/v3/weather/now.json"));
            urls.put("other_weather", new StringBuilder("http://wthrcdn.etouch.cn/weather_mini"));
            urls.put("update", new StringBuilder("http://update.lorvatec.com/backgroundmusic6/latest"));
        }
    }

    /**
     * Returns a new String built from the shared StringBuilder, so callers never hold the builder
     * itself, and returns null for an unknown key.
     */
    public static synchronized String getUrl(String key) {
        StringBuilder builder = urls.get(key);
        return builder != null ? builder.toString() : null;
    }
}
