/*
 * Stores the core's strings in one app-private SharedPreferences file. The constructor opens the
 * file once, and all four operations then share it; each write goes through an editor and is
 * committed asynchronously.
 */
package com.brisatia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android backing over one private SharedPreferences file.
 */
public class SharedDataPlatformServiceImpl extends SharedDataPlatformService {

    /**
     * Values already saved stay under this file name, so changing it makes the app read a
     * different, empty file.
     */
    private static final String PREFERENCES_NAME = "brisatia-shared-data";

    private final SharedPreferences preferences;

    public SharedDataPlatformServiceImpl(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The value is visible to getString at once; it reaches the disk in the background.
     */
    @Override
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        // Like setString, the removal is seen at once by has and getString, and it is written to
        // disk later.
        preferences.edit().remove(key).apply();
    }

    @Override
    public boolean has(String key) {
        return preferences.contains(key);
    }
}
