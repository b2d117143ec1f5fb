package com.minelix.two.factor.generate.secure.code.adsDataClass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-run flags and the screenshot choice.
 */
public class AppPref {

    private static final String FIRST_TIME_INTRO = "FIRST_TIME_INTRO";
    private static final String SCREENSHOT_ALLOWED = "SCREENSHOT_ALLOWED";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AdsMbConst.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True until first-run consent has been asked. */
    public static boolean IsFirstTime(Context context) {
        return prefs(context).getBoolean(AdsMbConst.FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean value) {
        prefs(context).edit().putBoolean(AdsMbConst.FIRST_TIME, value).apply();
    }

    /** True until the intro and the first language choice are done. */
    public static boolean IsFirstTimeIntro(Context context) {
        return prefs(context).getBoolean(FIRST_TIME_INTRO, true);
    }

    public static void setFirstTimeIntro(Context context, boolean value) {
        prefs(context).edit().putBoolean(FIRST_TIME_INTRO, value).apply();
    }

    /** Screenshots are blocked unless the user allows them in Settings. */
    public static boolean isScreenshotAllowed(Context context) {
        return prefs(context).getBoolean(SCREENSHOT_ALLOWED, false);
    }

    public static void setScreenshotAllowed(Context context, boolean value) {
        prefs(context).edit().putBoolean(SCREENSHOT_ALLOWED, value).apply();
    }
}
