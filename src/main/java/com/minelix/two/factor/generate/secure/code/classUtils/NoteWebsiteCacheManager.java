/*
 * Persists one string, the encryption key, in a private SharedPreferences file; getMasterKey
 * returns null until setMasterKey has written one.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class NoteWebsiteCacheManager {

    //shared preferences file name
    private static final String PREFERENCE_NAME = "password_manager";
    private static final String MASTER_KEY_STRING = "key";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static String getMasterKey(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(MASTER_KEY_STRING, null);
    }

    public static void setMasterKey(Context context, String key) {
        editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(MASTER_KEY_STRING, key);
        // commit writes synchronously, so the key is on disk before the caller, such as key
        // creation, carries on.
        editor.commit();
    }
}
