/*
 * Checks each step of the app's start-up on its own with Robolectric, reusing StartApp's open,
 * click, idle, page and permission helpers. The tests cover the splash screen's notification
 * channel and first-run consent, the fallback ad ids when the ad backend can't be reached, the
 * four-page intro with its notification request, the language list in first-run and settings
 * modes, the main screen's tabs, menu and exit screen, and a returning user's jump from splash to
 * main. The next helper both checks and opens the activity the previous screen started, so chained
 * calls follow the flow in order.
 */
package com.minelix.two.factor.generate.secure.code.start;

import static com.minelix.two.factor.generate.secure.code.start.StartApp.click;
import static com.minelix.two.factor.generate.secure.code.start.StartApp.idle;
import static com.minelix.two.factor.generate.secure.code.start.StartApp.introNext;
import static com.minelix.two.factor.generate.secure.code.start.StartApp.open;
import static com.minelix.two.factor.generate.secure.code.start.StartApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsConstant;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AppPref;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.introScreen.screen.IntroScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.ExitScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.LanguageSelectScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiClient;
import com.minelix.two.factor.generate.secure.code.subFragment.BackupRestoreFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

/** The start issue's jobs: launch, consent and intro, language, main screen, returning user. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The application context, used for system services, preferences and the launch intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity launch() {
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Takes the next started intent off the queue, fails with the sender's name when there is
     * none, checks the target class by name, then opens it through its full start-up.
     */
    private static Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    @Test
    public void launchCreatesChannelAndFirstRunGoesThroughConsentToIntro() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // The channel must exist right after the splash screen is set up, before any time passes.
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("default_notification_channel_id"));
        assertNotNull(SplashActivity.getAdsConstant());
        // Right after launch the first-time flag is still set and nothing has been started, so
        // moving on waits for delayed work.
        assertTrue(AppPref.IsFirstTime(context));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // One simulated second lets the delayed consent step run; it clears the first-time flag
        // and starts the intro.
        idle(Duration.ofSeconds(1));
        assertFalse("consent step clears the first-time flag", AppPref.IsFirstTime(context));
        next(splash, IntroScreen.class);
        // The splash screen finishes itself once it has started the intro.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adsIdsFallBackToOfflineWhenBackendIsUnreachable() throws Exception {
        // The previous value is kept so finally can restore or clear it, since system properties
        // outlive the test.
        String before = System.getProperty("security.api.url");
        // A loopback address on port 1 points the ads request at an address where the call is
        // expected to fail, forcing the offline fallback.
        System.setProperty("security.api.url", "http://127.0.0.1:1/");
        // Cleared here and again in finally so this test and later ones don't start with a client
        // already built for another URL.
        ApiClient.retrofitAds = null;
        try {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            // A fake network with the internet capability makes the splash screen see itself as
            // online, so it tries the backend first.
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
            Robolectric.buildActivity(SplashActivity.class).create();
            AdsConstant ads = SplashActivity.getAdsConstant();
            // The field is read by reflection; it stays null until the request or its fallback has
            // filled the constants.
            Field showType = AdsConstant.class.getDeclaredField("adsShowType");
            showType.setAccessible(true);
            // Up to 100 rounds of 50 ms real time, about five seconds, because the request runs
            // off the main thread; idling lets its main-thread callback run.
            for (int i = 0; i < 100 && showType.get(ads) == null; i++) {
                Thread.sleep(50);
                idle(Duration.ZERO);
            }
            // The fallback values: show type "1", interstitial and banner ids from string
            // resources, click counter "3".
            assertEquals("1", showType.get(ads));
            assertEquals(context.getString(R.string.INTER_ID), ads.getInterAdId());
            assertEquals(context.getString(R.string.BANNER_ID), ads.getBannerAdId());
            assertEquals("3", ads.getAdClickCounter());
        } finally {
            if (before == null) System.clearProperty("security.api.url");
            else System.setProperty("security.api.url", before);
            ApiClient.retrofitAds = null;
        }
    }

    @Test
    public void introHasFourPagesAndStartOpensLanguageAsFirstTime() {
        // Built directly, without passing through the splash screen.
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        TextView heading = intro.findViewById(R.id.headingTxt);
        // Each Next tap moves one page; after the first tap page index 1 shows its heading.
        assertEquals(4, pager.getAdapter().getCount());
        click(intro, R.id.btnNext);
        StartApp.settle(intro);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Easy to set up", heading.getText().toString());
        // Two more taps reach index 3, the last page, whose button reads Start.
        for (int i = 0; i < 2; i++) {
            click(intro, R.id.btnNext);
            StartApp.settle(intro);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Sync & backup", heading.getText().toString());
        assertEquals("Start", ((TextView) intro.findViewById(R.id.txtNext)).getText().toString());
        assertNull(shadowOf(intro).peekNextStartedActivity());

        // Tapping Start asks for notification permission, which introNext grants; then the
        // language screen starts with the string extra isFirstTime set to "true".
        introNext(intro);
        Intent intent = shadowOf(intro).getNextStartedActivity();
        assertEquals(LanguageSelectScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("isFirstTime"));
        assertFalse(AppPref.IsFirstTimeIntro(context));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedNotificationPermissionStillMovesOn() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        // Four taps without settling still reach Start, as the true result of answerPermission
        // shows; the denied answer must still lead to the language screen.
        for (int i = 0; i < 4; i++) click(intro, R.id.btnNext);
        assertTrue(StartApp.answerPermission(intro, PackageManager.PERMISSION_DENIED));
        assertEquals(LanguageSelectScreen.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    private LanguageSelectScreen languageScreen(String isFirstTime) {
        // The flag is passed as the string "true" or "false", the form the intro screen sends.
        Intent intent = new Intent(context, LanguageSelectScreen.class).putExtra("isFirstTime", isFirstTime);
        return Robolectric.buildActivity(LanguageSelectScreen.class, intent).setup().get();
    }

    @Test
    public void languageTapStoresChoiceAndDoneOpensMainScreen() {
        LanguageSelectScreen screen = languageScreen("true");
        RecyclerView list = screen.findViewById(R.id.rvLanguage);
        // Fifteen languages; in first-run mode the back arrow is hidden.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ivBack).getVisibility());

        // Row 1 stores "fr" and position 1, and changes both the JVM default locale and the
        // screen's own configuration.
        StartApp.pickLanguage(screen, 1);
        assertEquals("fr", SharePrefUtil.getInstance().getString("lang", "en"));
        assertEquals(1, SharePrefUtil.getInstance().getInt("pos", -1));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", screen.getBaseContext().getResources().getConfiguration().locale.getLanguage());

        screen.onBackPressed();
        // In first-run mode back is ignored, so Done is the only way on.
        assertFalse("first run: back does nothing", screen.isFinishing());
        click(screen, R.id.imgDone);
        next(screen, GenerateTokenScreen.class);
        // The default locale is JVM-wide, so it is put back to English for later tests.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void languageFromSettingsBackRecreatesMainScreen() {
        // A main screen is built first so the settings-mode back has one to recreate.
        GenerateTokenScreen before = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        LanguageSelectScreen screen = languageScreen("false");
        // In settings mode Done is hidden and the back arrow leaves the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.imgDone).getVisibility());
        click(screen, R.id.ivBack);
        assertTrue(screen.isFinishing());
        // Idling lets the posted recreation run; getInstance then returns a new object, not the
        // one built above.
        idle(Duration.ZERO);
        assertNotNull(GenerateTokenScreen.getInstance());
        assertTrue("main screen was recreated", before != GenerateTokenScreen.getInstance());
    }

    @Test
    public void mainScreenOpensEachOfItsThreeTabs() {
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        assertEquals(main, GenerateTokenScreen.getInstance());
        ViewPager2 pager = main.findViewById(R.id.viewPager);

        // Home shows its empty view while no token is stored.
        HomeFragment home = (HomeFragment) page(main, 0);
        View homeView = home.requireView();
        assertEquals(View.VISIBLE, homeView.findViewById(R.id.llNoTokenItem).getVisibility());
        assertEquals(View.GONE, homeView.findViewById(R.id.llMainLayout).getVisibility());
        // The floating button opens four add options, each of which must be shown.
        homeView.findViewById(R.id.fbAddManual).performClick();
        for (int id : new int[]{R.id.llMainLayout, R.id.llScanQR, R.id.llGallery, R.id.llAddManual}) {
            assertTrue(homeView.findViewById(id).isShown());
        }

        // The unprotected banner switches the pager to index 1, the backup page.
        homeView.findViewById(R.id.relUnProtect).performClick();
        assertEquals("unprotected banner opens the Backup tab", 1, pager.getCurrentItem());
        assertTrue(page(main, 1) instanceof BackupRestoreFragment);

        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        SettingFragment settings = (SettingFragment) page(main, 2);
        assertTrue(settings.requireView().findViewById(R.id.rlLanguage).isShown());
        assertTrue(settings.requireView().findViewById(R.id.switch_allow_ss).isShown());
    }

    @Test
    public void showTokenMenuAsksHomeForHiddenTokens() {
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        HomeFragment home = (HomeFragment) page(main, 0);
        // Menu.FIRST toggles hidden tokens: the first click moves Home's loader id from 0 to 1,
        // the second back to 0.
        assertEquals(0, home.getLoaderId());
        assertTrue(shadowOf(main).clickMenuItem(android.view.Menu.FIRST));
        assertEquals(1, home.getLoaderId());
        assertTrue(shadowOf(main).clickMenuItem(android.view.Menu.FIRST));
        assertEquals(0, home.getLoaderId());
    }

    @Test
    public void backOnMainScreenAsksToExitNoReturnsYesEnds() {
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        // Back on the main screen does not finish it; it starts the exit screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ExitScreen exit = (ExitScreen) next(main, ExitScreen.class);
        // No closes only the exit screen.
        click(exit, R.id.llNo);
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ExitScreen again = (ExitScreen) next(main, ExitScreen.class);
        // Yes ends the process with System.exit; this manager turns that exit into an exception
        // and lets every other permission check pass, so the test keeps running. The previous
        // manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object ctx) {
            }
        });
        try {
            again.findViewById(R.id.llYes).performClick();
            // Reached only if Yes made no exit call.
            fail("Yes did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The exit screen is also marked finishing.
        assertTrue(again.isFinishing());
    }

    @Test
    public void returningUserGoesFromSplashStraightToMainScreen() {
        // Both flags cleared make the launch a returning user; after one second the splash screen
        // goes straight to the main screen.
        AppPref.setFirstTime(context, false);
        AppPref.setFirstTimeIntro(context, false);
        Activity splash = launch();
        idle(Duration.ofSeconds(1));
        next(splash, GenerateTokenScreen.class);
    }
}
