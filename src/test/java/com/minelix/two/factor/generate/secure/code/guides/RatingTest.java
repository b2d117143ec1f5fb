/*
 * Exercises the rating prompt shown when a token is added on the main screen. Answering yes leads
 * to a star dialog: five stars open the store page, two stars open a feedback mail, and no stars
 * asks for a rating. Answering no postpones the prompt, and a stored "current_date" sixteen days
 * back suppresses it. Tokens are added by posting a CodeTokenEvent on the app's bus, and answers
 * are checked through the "date_first_launch_rate" stamp in SharePrefUtil. The main screen loads
 * its token list on a loader thread, so opening a screen and ending a test both wait for that
 * work.
 */
package com.minelix.two.factor.generate.secure.code.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.RatingDialog;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Milliseconds in one day, used to move the stored date back by whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private GenerateTokenScreen main;
    private final List<GenerateTokenScreen> opened = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        SharePrefUtil.getInstance().putBoolean("isSwitchAutoBackupKey", false);
        main = openMain();
    }

    /**
     * Lets the token lists' last reloads finish: a query still running on the loader's thread
     * after the test would reach the next test's content resolver.
     */
    @After
    public void tearDown() throws Exception {
        // mTask holds the loader's load while it runs and is read by reflection.
        Field task = AsyncTaskLoader.class.getDeclaredField("mTask");
        task.setAccessible(true);
        for (GenerateTokenScreen screen : opened) {
            // "f0" is the tag ViewPager2's FragmentStateAdapter gives the fragment at position 0,
            // the home list.
            HomeFragment home = (HomeFragment) screen.getSupportFragmentManager().findFragmentByTag("f0");
            shadowOf(Looper.getMainLooper()).idle();
            Loader<?> loader = LoaderManager.getInstance(home).getLoader(home.getLoaderId());
            // Each round idles the main looper so a finished load can deliver and clear mTask. The
            // loop gives up after 500 rounds of 20 ms, about ten seconds.
            for (int i = 0; i < 500 && loader != null && task.get(loader) != null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The main screen, once its token list's loader has answered from its background thread. */
    private GenerateTokenScreen openMain() throws InterruptedException {
        // setup returns before the loader's background query finishes, and the adapter is set only
        // when that result reaches the main looper. The loop therefore sleeps and idles until the
        // adapter appears, for up to about ten seconds.
        GenerateTokenScreen screen = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        // Recorded so tearDown also waits for this screen's loader, including screens reopened
        // within a test.
        opened.add(screen);
        RecyclerView tokens = screen.findViewById(R.id.recycler_token_item);
        for (int i = 0; i < 500 && tokens.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** Adds a token the way the scan and manual screens hand it over; returns the dialog shown then. */
    private static Dialog addToken(String label) {
        // The event is handled on the main looper, so idling lets the screen add the token and
        // show any prompt. Only a dialog still showing counts, so an earlier dialog that was
        // closed yields null.
        AppMainClass.getBus().post(new CodeTokenEvent("otpauth://totp/Example:" + label + "?secret=JBFHX9CSUMMI2IFV&issuer=Example"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static RatingDialog yes() {
        Dialog like = addToken("alice");
        assertNotNull("do you like the app dialog", like);
        // lin_yes closes the first dialog and opens the RatingDialog, which becomes the latest
        // dialog; the cast fails if anything else was shown.
        like.findViewById(R.id.lin_yes).performClick();
        assertFalse(like.isShowing());
        return (RatingDialog) ShadowDialog.getLatestDialog();
    }

    private static void rateAndSend(RatingDialog rating, int stars) {
        ((RatingBar) rating.findViewById(R.id.bt_ratingBar)).setRating(stars);
        rating.findViewById(R.id.bt_ratingSend_btn).performClick();
    }

    /** The prompt's "date_first_launch_rate" stamp holds the time of the answer. */
    private static void assertStampedSince(long t0) {
        // The stamp must lie between the time taken before the answer and now, which shows this
        // answer wrote it.
        long stamp = SharePrefUtil.getInstance().getLong("date_first_launch_rate");
        assertTrue(stamp >= t0 && stamp <= System.currentTimeMillis());
    }

    @Test
    public void fiveStarsOpenStorePage() {
        RatingDialog rating = yes();
        long t0 = System.currentTimeMillis();
        rateAndSend(rating, 5);
        // The store page is started from the main screen, so the intent is read from main's
        // shadow.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertFalse(rating.isShowing());
        assertStampedSince(t0);
    }

    @Test
    public void twoStarsOpenFeedbackMail() {
        RatingDialog rating = yes();
        rateAndSend(rating, 2);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The selector carries the mailto: data while the send intent carries the address and
        // action.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rating.isShowing());
    }

    @Test
    public void noStarsAsksToSelect() {
        RatingDialog rating = yes();
        // Sending with the bar left at zero only shows the toast: the dialog stays open and no
        // activity starts.
        rating.findViewById(R.id.bt_ratingSend_btn).performClick();
        assertEquals(main.getString(R.string.select_5_star_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noPostponesForThreeDays() throws InterruptedException {
        Dialog like = addToken("alice");
        assertNotNull(like);
        long t0 = System.currentTimeMillis();
        like.findViewById(R.id.lin_cancel).performClick();
        assertFalse(like.isShowing());
        assertStampedSince(t0);

        // A fresh main screen and a second token do not bring the prompt back in the three days
        // after a no.
        main = openMain();
        assertNull(addToken("bob"));
    }

    @Test
    public void noPromptAfterFifteenDays() {
        // Moving "current_date" sixteen days back puts it past the fifteen-day window, so even the
        // first token shows no prompt.
        SharePrefUtil.getInstance().putLong("current_date", System.currentTimeMillis() - 16 * DAY);
        assertNull(addToken("alice"));
    }
}
