/*
 * Drives the app's start-up in Robolectric as a scripted user and prints each screen that reaches
 * the front. start brings up the GuideBackend server and then calls run twice, so the second pass
 * meets whatever the first left stored. run opens the launcher activity through open, then
 * repeatedly idles the main looper and either opens the activity the current screen started or
 * answers the intro or language screen, until the main token screen appears or 20 steps pass.
 * Every helper works on the single main Looper through idle, and each tap is followed by idling so
 * posted work runs before the next check.
 */
package com.minelix.two.factor.generate.secure.code.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.introScreen.screen.IntroScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.LanguageSelectScreen;

import backend.GuideApiServer;
import com.minelix.two.factor.generate.secure.code.guides.GuideBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The README's start command: starts the app from its launcher intent in Robolectric, follows each
 * screen that comes to the front and prints it, first as a new user, then as a returning one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Within this one test the app's stored state carries over between the two run calls, so the
     * second start goes through the flow as a returning user.
     */
    @Test
    public void start() throws Exception {
        GuideApiServer server = GuideBackend.start();
        GuideBackend.setOnline(true);
        System.out.println("== Guides and ads-id backend at " + server.url());
        try {
            System.out.println("== First start");
            Activity main = run();
            assertTrue(main instanceof GenerateTokenScreen);
            System.out.println("== Second start");
            assertTrue(run() instanceof GenerateTokenScreen);
        } finally {
            // Stopped in finally so the server is shut down even when an assertion above fails.
            server.stop();
        }
    }

    /** Launches the app and goes on, answering each screen as a user would, up to the main screen. */
    static Activity run() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; it is null when no activity declares the
        // launcher category, which the assertion below reports.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity screen = open(intent);
        // The bound of 20 steps keeps a screen that never moves on from looping forever; if it
        // runs out, the last screen is returned and start's assertion fails.
        for (int step = 0; step < 20 && !(screen instanceof GenerateTokenScreen); step++) {
            // One simulated second lets delayed work, such as a splash timer, run before the code
            // checks what was started.
            idle(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent from the queue, so each started screen is
            // opened exactly once; a started screen takes priority over tapping the current one.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            } else if (screen instanceof IntroScreen) {
                introNext((IntroScreen) screen);
            } else if (screen instanceof LanguageSelectScreen) {
                // Row 0 is always the choice here, and Done is tapped right after it.
                pickLanguage((LanguageSelectScreen) screen, 0);
                System.out.println("   tap Done");
                click(screen, R.id.imgDone);
            }
        }
        // Tabs are shown only when the loop really reached the main screen.
        if (screen instanceof GenerateTokenScreen) {
            showTabs((GenerateTokenScreen) screen);
        }
        return screen;
    }

    /** Builds the started activity through its whole start-up and prints it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            // Requires an explicit intent with a component; the unchecked cast assumes the named
            // class is an Activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the full create, start, post-create, resume and visible sequence.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A zero duration runs whatever the lifecycle posted without moving the clock forward.
            idle(Duration.ZERO);
            System.out.println("-> " + type.getSimpleName() + describe(activity));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String describe(Activity activity) {
        TextView heading = activity.findViewById(R.id.headingTxt);
        // Screens without a headingTxt view print only their class name.
        return heading == null ? "" : ": " + heading.getText();
    }

    /** Presses Next; on the last page the notification permission asked for is granted. */
    static void introNext(IntroScreen intro) {
        androidx.viewpager.widget.ViewPager pager = intro.findViewById(R.id.viewPager);
        // The page before the tap is kept so a page change can be detected; on the last page the
        // tap starts the next step instead of changing page.
        int before = pager.getCurrentItem();
        TextView button = intro.findViewById(R.id.txtNext);
        System.out.println("   tap " + button.getText());
        click(intro, R.id.btnNext);
        // Without letting the animation finish, getCurrentItem could still report the old page.
        settle(intro);
        if (pager.getCurrentItem() != before) {
            TextView heading = intro.findViewById(R.id.headingTxt);
            System.out.println("-> IntroScreen page " + (pager.getCurrentItem() + 1) + ": " + heading.getText());
        }
        // True only when the tap left a permission request pending, which happens on the last
        // page.
        if (answerPermission(intro, PackageManager.PERMISSION_GRANTED)) {
            System.out.println("   notification permission: Allow");
        }
    }

    /** Answers a pending runtime permission request (shown as a started system screen). */
    static boolean answerPermission(Activity activity, int answer) {
        // Peeked, not taken, so an ordinary screen start stays queued for run when no permission
        // request is found.
        Intent pending = shadowOf(activity).peekNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A permission request shows up as a started intent without a component; an intent with a
        // component is a real screen and is left alone.
        if (request == null || pending == null || pending.getComponent() != null) {
            return false;
        }
        // Removes the system request intent so the next getNextStartedActivity returns the screen
        // started afterwards.
        shadowOf(activity).getNextStartedActivity();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granted before the callback is delivered so any permission check made inside it
            // already sees the grant.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission gets the same answer; one requested permission gives results
        // {answer}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(Duration.ZERO);
        return true;
    }

    /** Taps one row of the language list. */
    static void pickLanguage(LanguageSelectScreen screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvLanguage);
        // Without a measure and layout the RecyclerView has no rows and
        // findViewHolderForAdapterPosition returns null; 1080 by 4000 pixels leaves room for the
        // first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        row.itemView.performClick();
        idle(Duration.ZERO);
        System.out.println("   tap " + ((TextView) row.itemView.findViewById(R.id.tvLanguage)).getText());
    }

    /** Selects each tab of the main screen and prints the page it shows. */
    static void showTabs(GenerateTokenScreen main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // page lays the screen out before reading, so the fragment for the tab just selected
            // exists.
            Fragment page = page(main, i);
            System.out.println("   tab " + tabs.getTabAt(i).getText() + " -> "
                    + (page == null ? "nothing" : page.getClass().getSimpleName()));
        }
        // Leaves the screen on its first tab after the tour.
        tabs.getTabAt(0).select();
        idle(Duration.ZERO);
    }

    /** The fragment ViewPager2 shows at that position, once laid out. */
    static Fragment page(FragmentActivity activity, int position) {
        // One simulated second lets the tab change and any pending fragment transaction finish.
        idle(Duration.ofSeconds(1));
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // ViewPager2 only attaches its page fragment once laid out.
        root.layout(0, 0, 1080, 1920);
        idle(Duration.ZERO);
        // Relies on the tag "f" plus the position, which FragmentStateAdapter gives its fragments
        // by default.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** Lets a page change animate to its end: time goes on and the window is drawn frame by frame. */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
        // height before the window has a size.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                        android.graphics.Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms give about 640 ms of animation time; drawing each frame lets the
        // pager advance its scroll.
        for (int frame = 0; frame < 40; frame++) {
            idle(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static void click(Activity activity, int id) {
        // Idles after the click so handlers the click posted run before the caller checks the
        // result.
        activity.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        // idleFor moves the clock forward by the duration running tasks that fall due; the
        // following idle runs anything that became ready at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
