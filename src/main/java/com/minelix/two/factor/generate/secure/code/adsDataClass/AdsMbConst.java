/*
 * Holds shared static constants and helpers: preference key names, purchase checks that read a
 * stored flag through SharePrefUtil, locale switching, screenshot blocking, and two network
 * checks. The network checks report a VPN transport or a specific root issuer in the device trust
 * store. The ad code calls the purchase checks before loading or showing ads.
 */
package com.minelix.two.factor.generate.secure.code.adsDataClass;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.WindowManager;

import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AdsMbConst {


    /**
     * Its text equals IS_LIFE_TIME_PURCHASED's, so both constants address the same stored flag.
     */
    public static final String IS_YEARLY_PURCHASED = "IS_LIFE_TIME_PURCHASED";
    public static final String IS_REMIND_ME_LATER = "is_remind_me_later";
    public static final String DATE_FIRST_LAUNCH_RATE = "date_first_launch_rate";
    public static final String DATE_FIRST_LAUNCH = "date_first_launch";
    public static final String PREF_KEY_TOKEN_COUNT = "next_token_orders";



    public static final String IS_LIFE_TIME_PURCHASED = "IS_LIFE_TIME_PURCHASED";
    /**
     * Cached copies written on each purchase check. Reading them directly gives the last checked
     * value, which may not be the current one.
     */
    public static boolean IS_Life_Time_Ads_Enable = false;

    public static String APP_KEY = "";


    public static String APP_URL = "";
    public static boolean IS_SubScribe_Enable = false;

    public static int position;



    public static String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Example+Studio";


    public static Configuration config;

    public static Locale locale;


    public static final String PREFS_NAME = "auths";

    public static String FIRST_TIME = "FIRST_TIME";


    /**
     * Reads the saved "lang" code (default "en"), makes it the default locale and applies it to
     * the activity's resources. Views inflated before this call keep the old language. If
     * SharePrefUtil has no instance, it only logs an error.
     */
    public static void setLanguage(Activity activity) {





        config = activity.getResources().getConfiguration();

        SharePrefUtil instance = SharePrefUtil.getInstance();
        if (instance != null) {
            String languageCode = instance.getString("lang", "en");
            locale = new Locale(languageCode);
            Locale.setDefault(locale);
            config.locale = locale;

            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        } else {
            // Handle the case where the SharePrefUtil instance is null
            Log.e("setLanguage", "SharePrefUtil instance is null");
        }
    }


    /**
     * Assumes SharePrefUtil.getInstance() is non-null, unlike setLanguage, which checks for null.
     */
    public static boolean isLifeTimePurchase() {
        IS_Life_Time_Ads_Enable = SharePrefUtil.getInstance().getBoolean(AdsMbConst.IS_LIFE_TIME_PURCHASED);
        return IS_Life_Time_Ads_Enable;
    }

    public static boolean isSubScribe() {
        // Reads the same IS_LIFE_TIME_PURCHASED key as isLifeTimePurchase, so the two checks
        // return the same value.
        IS_SubScribe_Enable = SharePrefUtil.getInstance().getBoolean(AdsMbConst.IS_LIFE_TIME_PURCHASED);
        return IS_SubScribe_Enable;
    }

    public static void setScreenShotFlag(Activity activity) {
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view. It
        // is set or cleared on each call, so the window follows the current preference.
        if (AppPref.isScreenshotAllowed(activity)) {
            // Allow screenshots
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // Disable screenshots
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Looks only at the active network. It returns false when there is no connectivity service, no
     * active network or no capabilities.
     */
    public static boolean isVPNActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        return false;
    }

    /**
     * Scans the accepted issuers of the default trust managers, which are initialized with the
     * system key store, for a fixed name fragment. Any exception is printed and treated as no
     * match.
     */
    public static boolean isCharlesSSLIntercepting() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    X509Certificate[] certs = ((X509TrustManager) tm).getAcceptedIssuers();
                    for (X509Certificate cert : certs) {
                        if (cert.getIssuerDN().getName().contains("Charles Proxy")) {
                            // Charles Root CA found
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
