/*
 * Sets up the app's shared services once per process in onCreate: the event bus, the preference
 * store, the typeface, analytics and billing. They are kept in static fields so screens can reach
 * them without a Context. The analytics helpers and loadAd work on the same instance afterwards.
 */
package com.minelix.two.factor.generate.secure.code.commonClass;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.squareup.otto.Bus;

/**
 * The Application: holds the one event bus, the default typeface, analytics, the billing wrapper
 * and the app-open ad.
 */
public class AppMainClass extends Application {

    /**
     * Set in onCreate, so it is null only before the Application has started.
     */
    private static AppMainClass instance;
    private static Bus bus;
    private static Typeface defaultTypeface;
    /**
     * Public and static so screens can reach the billing wrapper directly; it stays null until
     * onCreate has run.
     */
    public static BillingInitializeClass billingInitializeClass;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Stops a second load from starting while one is still in progress; both load callbacks clear
     * it.
     */
    private boolean isLoadingAd = false;

    public static AppMainClass getInstance() {
        return instance;
    }

    public static Bus getBus() {
        return bus;
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bus = new Bus();
        // SharePrefUtil must be ready before billing is built, because billing's purchase handling
        // writes through SharePrefUtil.getInstance().
        SharePrefUtil.init(this);
        defaultTypeface = Typeface.createFromAsset(getAssets(), "inter_regular.ttf");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        billingInitializeClass = new BillingInitializeClass(this);
    }

    /** Logs that a screen was shown. */
    public void LogFirebaseEvent(String id, String screen) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /** Logs a click on a screen, named by what was clicked. */
    public void clickLogFirebaseEvent(String id, String screen, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /** Loads the app-open ad and shows it on the activity once it has loaded. */
    public void loadAd(Activity activity) {
        // A call that arrives during a load is dropped rather than queued, so the load shows at
        // most one ad.
        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(activity, SplashActivity.getAdsConstant().getOpenAdId(), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        isLoadingAd = false;
                        // The activity may have finished while the ad was loading, and showing an
                        // ad on it then would fail.
                        if (!activity.isFinishing()) {
                            ad.show(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the flag lets a later call try loading again.
                        isLoadingAd = false;
                    }
                });
    }
}
