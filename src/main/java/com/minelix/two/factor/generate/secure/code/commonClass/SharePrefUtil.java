/*
 * Creates one preferences wrapper in init and exposes typed getters and setters for it. Each
 * setter writes a single key with apply: the in-memory value changes at once, and the disk write
 * happens in the background. Getters without a default give false or 0 when the key is missing.
 */
package com.minelix.two.factor.generate.secure.code.commonClass;

import android.content.Context;
import android.content.SharedPreferences;

import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;

/**
 * App-wide settings over the one "auths" preference file. AppMainClass creates the instance, so
 * getInstance() is null only before the Application has started.
 */
public class SharePrefUtil {

    private static SharePrefUtil instance;
    private final SharedPreferences preferences;

    private SharePrefUtil(Context context) {
        preferences = context.getSharedPreferences(AdsMbConst.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the static instance from holding on to an Activity. A
        // second call replaces the instance, but it reads the same file.
        instance = new SharePrefUtil(context.getApplicationContext());
    }

    public static SharePrefUtil getInstance() {
        return instance;
    }

    /**
     * A missing key reads as false, so flags such as the purchase flag start off unset.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Calling apply on each put keeps the caller from blocking on disk.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
