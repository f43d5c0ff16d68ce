/*
 * Reads and writes ints in the SharedPreferences file chosen by name and mode at construction.
 */
package com.welleza.avs.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer values kept in one named SharedPreferences file.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /**
     * defaultValue comes back when the key was never written.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but the new value is visible to getInt at once.
        preferences.edit().putInt(key, value).apply();
    }
}
