/*
 * Wraps one private SharedPreferences file with typed save and read pairs for booleans, strings
 * and longs. Each save goes through apply, and each read returns false, an empty string or 0 for a
 * key that was never written.
 */
package com.minelix.two.factor.generate.secure.code.adsDataClass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small store for screen state and counters (icon choice, login flags, backup counts).
 */
public class AdsMbSPClass {

    private static final String PREFS = "ads_mb_sp";
    private final SharedPreferences preferences;

    public AdsMbSPClass(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void savedBooleanSharedPreferences(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanSharedPreferences(String key) {
        return preferences.getBoolean(key, false);
    }

    public void savedStringSharedPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringSharedPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void savedLongSharedPreferences(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLongSharedPreferences(String key) {
        return preferences.getLong(key, 0);
    }
}
