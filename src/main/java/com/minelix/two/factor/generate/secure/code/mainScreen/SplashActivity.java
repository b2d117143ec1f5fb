/*
 * Shows the launch screen, then decides whether an interstitial ad is shown before moving on, and
 * opens either IntroScreen or GenerateTokenScreen while finishing itself. onCreate creates the
 * shared AdsConstant, sets up the notification channel and starts a 1000 ms delay. After that
 * delay, first runs go to NewGdprClass and later runs go to loadAdOrStartMainScreen. Only when an
 * ad may be shown does loadSplashInterAd race the ad's load callbacks against a 6000 ms timeout.
 * The isAdLoaded flag lets only the first of those three outcomes navigate. The static AdsClose
 * flag is set true on every path that shows no ad, and only on dismissal when one is shown.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsConstant;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AppPref;
import com.minelix.two.factor.generate.secure.code.adsDataClass.NewGdprClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.NoInternetCheck;
import com.minelix.two.factor.generate.secure.code.introScreen.screen.IntroScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static so that other screens can reach it through getAdsConstant. It stays null until
     * onCreate assigns it.
     */
    public static AdsConstant adsConstant;
    /**
     * Stays false while a splash interstitial is on screen. Every other exit path sets it true
     * before navigating.
     */
    public static boolean AdsClose = false;
    /**
     * Also set on load failure and by the timeout, so whichever of them comes later does nothing.
     */
    boolean isAdLoaded = false; // Global flag to track if the ad has been loaded

    /**
     * Created with no looper argument during construction on the main thread, so the posted
     * timeout runs on that thread. loadSplashInterAd cancels it through this same handler.
     */
    Handler timeoutHandler = new Handler();
    /**
     * Fires 6000 ms after the ad request if neither load callback has set isAdLoaded yet, and then
     * moves on without an ad.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdLoaded) {
                isAdLoaded = true; // Mark as handled, so a late load callback does nothing
                Log.e("AdTimeout", "Ad failed to load within 6 seconds.");
                AdsClose = true;
                startMainScreen();
            }
        }
    };

    /**
     * Returns null if called before any SplashActivity.onCreate has run in this process.
     */
    public static synchronized AdsConstant getAdsConstant() {
        return adsConstant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsMbConst.setLanguage(this);
        setContentView(R.layout.splash_screen);
        AdsMbConst.setScreenShotFlag(this);
        AppMainClass.getInstance().LogFirebaseEvent("1", getClass().getSimpleName());

        // Must be assigned before checkSubScreen, because loadAdOrStartMainScreen reads it through
        // getAdsConstant.
        adsConstant = new AdsConstant(this);

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second one, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(
                    "default_notification_channel_id",
                    "default_notification_channel_name",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }

        AppSet.getClient(getApplicationContext()).getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    }
                });
        checkSubScreen();
    }

    /**
     * Waits a fixed 1000 ms. On first run it hands off to NewGdprClass; on later runs it goes
     * straight to loadAdOrStartMainScreen.
     */
    public void checkSubScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPref.IsFirstTime(SplashActivity.this)) {
                    new NewGdprClass(SplashActivity.this);
                } else {
                    loadAdOrStartMainScreen();
                }
            }
        }, 1000);
    }

    /**
     * Picks the exit path. For example, when online with show type "1" and neither a lifetime
     * purchase nor a subscription, it loads the ad. Being offline, any other show type, or either
     * kind of purchase skips straight to startMainScreen.
     */
    public void loadAdOrStartMainScreen() {
        if (NoInternetCheck.isConnected()) {
            if (getAdsConstant().getAdsShowType().equals("1")) {
                if (AdsMbConst.isLifeTimePurchase()) {
                    AdsClose = true;
                    startMainScreen();
                } else if (AdsMbConst.isSubScribe()) {
                    AdsClose = true;
                    startMainScreen();
                } else {
                    loadSplashInterAd();
                }
            } else {
                AdsClose = true;
                startMainScreen();
            }
        } else {
            AdsClose = true;
            startMainScreen();
        }
    }

    /**
     * Called only from loadAdOrStartMainScreen once an ad is allowed. It either navigates at once
     * or starts both the load and the 6000 ms timeout.
     */
    private void loadSplashInterAd() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only a stored value of exactly "0" skips the ad. A missing key reads as the text "null",
        // so the ad is still requested.
        String vendorConsent = preferences.getString("IABTCF_PurposeConsents", "null");

        if (vendorConsent.equals("0")) {
            AdsClose = true;
            startMainScreen();
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.e("loadSplashInterAd", "loadSplashInterAd: " + SplashActivity.getAdsConstant().getSplashInterAdId());

            // The load is asynchronous, so the timeout posted below begins counting right after
            // the request is sent.
            InterstitialAd.load(this, SplashActivity.getAdsConstant().getSplashInterAdId(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            if (isAdLoaded) return; // The timeout has already moved on
                            isAdLoaded = true; // Mark ad as loaded
                            timeoutHandler.removeCallbacks(timeoutRunnable); // Cancel timeout
                            // The next screen is started, and this activity finished, before
                            // show() is called, so that screen is already underneath when the ad
                            // closes.
                            startMainScreen(); // Proceed to main screen
                            interstitialAd.show(SplashActivity.this);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    AdsClose = true;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // A failure also sets isAdLoaded, so the timeout that fires later does
                            // nothing.
                            if (isAdLoaded) return; // The timeout has already moved on
                            AdsClose = true;
                            isAdLoaded = true; // Mark as handled
                            startMainScreen();
                        }
                    });
            // The timeout is posted after the load call. A callback that arrives first removes it,
            // or else it is ignored through isAdLoaded.
            timeoutHandler.postDelayed(timeoutRunnable, 6000); // Start timeout
        }
    }

    /**
     * Every path here calls finish(), so Back from the next screen does not return to the splash.
     * The isAdLoaded guards keep the ad paths to a single call.
     */
    public void startMainScreen() {
        if (AppPref.IsFirstTimeIntro(SplashActivity.this)) {
            Intent in = new Intent(SplashActivity.this, IntroScreen.class);
            startActivity(in);
            finish();
        } else {
            Intent in = new Intent(SplashActivity.this, GenerateTokenScreen.class);
            startActivity(in);
            finish();
        }
    }
}
