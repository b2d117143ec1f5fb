package com.minelix.two.factor.generate.secure.code.classUtils;

import android.util.Log;

public final class Utils {
    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Logs a caught exception with its stack trace, so failures that the app goes on past still
     * show in the log.
     */
    public static void logError(Exception e) {
        Log.e(TAG, "logError: " + e, e);
    }
}
