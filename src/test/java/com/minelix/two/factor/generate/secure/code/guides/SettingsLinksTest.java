/*
 * Checks the settings tab of the main screen. Each row starts the expected intent, and the rate
 * row falls back to the web store page when no store app resolves. The screenshot switch toggles
 * FLAG_SECURE on the window and keeps its choice for later screens. The privacy options row
 * restarts the app at the splash screen. Every test opens a fresh main screen and moves its pager
 * to the settings page first.
 */
package com.minelix.two.factor.generate.secure.code.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AppPref;
import com.minelix.two.factor.generate.secure.code.commonClass.PlayStoreLinkGo;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.HelpCenterScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {
    /**
     * Package name the store URLs are built from; it must equal what getPackageName returns, as
     * the rating test compares against that.
     */
    private static final String PKG = "com.minelix.two.factor.generate.secure.code";

    /** The main screen with its Settings tab shown. */
    private static GenerateTokenScreen openSettings() {
        // Page 2 of the pager is the settings page. Switching without smooth scroll and then
        // idling lets its fragment attach before its rows are looked up.
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idling runs anything the row posts to the main looper. getNextStartedActivity removes the
     * intent it returns, so each call sees only what this row started.
     */
    private static Intent click(GenerateTokenScreen main, int rowId) {
        main.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean secure(GenerateTokenScreen main) {
        // Tests the bit alone, since the window carries other flags too.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void eachRowStartsItsIntent() {
        GenerateTokenScreen main = openSettings();

        Intent rate = click(main, R.id.rlRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PKG, rate.getDataString());

        Intent share = click(main, R.id.rlShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share starts a chooser, so the send intent and its text with the store link are
        // unwrapped from EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PKG));

        assertEquals(main.getString(R.string.privacy_url), click(main, R.id.rlPrivacy).getDataString());
        assertEquals(AdsMbConst.MORE_APP_LINK, click(main, R.id.rlMoreApp).getDataString());
        Intent terms = click(main, R.id.rlTerms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(PlayStoreLinkGo.TERMS_URL, terms.getDataString());

        assertEquals(TwoFactorAuthSocialScreen.class.getName(), click(main, R.id.rl2fGuide).getComponent().getClassName());
        assertEquals(HelpCenterScreen.class.getName(), click(main, R.id.rlHowtoUse).getComponent().getClassName());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        GenerateTokenScreen main = openSettings();
        // checkActivities(true) makes starting an intent that no installed activity resolves fail,
        // so the market intent fails. Only the web URL gets a registered browser, so the rate row
        // must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + PKG;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        assertEquals(web, click(main, R.id.rlRate).getDataString());
    }

    @Test
    public void screenshotSwitchSetsFlagSecureAndPersists() {
        GenerateTokenScreen main = openSettings();
        SwitchCompat sw = main.findViewById(R.id.switch_allow_ss);
        // Screenshots start disallowed, so the window starts with FLAG_SECURE set.
        assertFalse(sw.isChecked());
        assertTrue(secure(main));

        // One click both stores the choice in AppPref and clears the flag on the open window.
        sw.performClick();
        assertTrue(AppPref.isScreenshotAllowed(main));
        assertFalse(secure(main));

        // A second main screen reads the stored choice, so its switch starts checked and its
        // window starts without the flag.
        GenerateTokenScreen again = openSettings();
        SwitchCompat sw2 = again.findViewById(R.id.switch_allow_ss);
        assertTrue(sw2.isChecked());
        assertFalse(secure(again));

        sw2.performClick();
        assertFalse(AppPref.isScreenshotAllowed(again));
        assertTrue(secure(again));
    }

    @Test
    public void privacyOptionsRestartAtSplash() {
        GenerateTokenScreen main = openSettings();
        Intent next = click(main, R.id.rlPrivacySetting);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Only these three flags are masked, so any other flags on the intent do not matter; the
        // old main screen must be finishing as well.
        int restart = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        assertEquals(restart, next.getFlags() & restart);
        assertTrue(main.isFinishing());
    }
}
