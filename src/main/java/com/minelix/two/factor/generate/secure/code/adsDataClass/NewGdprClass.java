package com.minelix.two.factor.generate.secure.code.adsDataClass;

import android.util.Log;

import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * First-run consent. Refreshes the consent information, shows the consent form when the SDK says
 * one is required, then clears the first-time flag and lets the splash go on. A failed refresh or
 * form is only logged: the splash goes on either way, so the app never stops at this step.
 */
public class NewGdprClass {

    SplashActivity activity;
    ConsentInformation consentInformation;
    boolean isDone = false;

    public NewGdprClass(SplashActivity activity) {
        this.activity = activity;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation.requestConsentInfoUpdate(
                activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                Log.w("NewGdprClass", String.format("%s: %s",
                                        loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                            }
                            goNext();
                        }),
                requestConsentError -> {
                    Log.w("NewGdprClass", String.format("%s: %s",
                            requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                    goNext();
                });
    }

    /**
     * Runs once, whichever callback comes first; does nothing if the splash is already gone.
     */
    private void goNext() {
        if (isDone || activity.isFinishing()) {
            return;
        }
        isDone = true;
        AppPref.setFirstTime(activity, false);
        activity.loadAdOrStartMainScreen();
    }
}
