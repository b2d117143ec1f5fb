package com.minelix.two.factor.generate.secure.code.passwords;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.PasswordScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the password screens the way the app joins them: each click's started intent is opened. */
final class PasswordFlow {

    private PasswordFlow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the main screen's Settings tab opens the password manager (PasswordScreen), clicks one
     * of its two choices and returns the started screen.
     */
    static <T extends Activity> ActivityController<T> fromPasswordScreen(int choiceId, Class<T> expected) {
        GenerateTokenScreen main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        idle();
        click(main, R.id.rlPwdManager);
        PasswordScreen passwordScreen = open(main, PasswordScreen.class).get();
        click(passwordScreen, choiceId);
        return open(passwordScreen, expected);
    }

    /** Opens the activity of class {@code expected} that {@code from} has started. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(expected.getSimpleName() + " not started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle();
        return controller;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void returnTo(ActivityController<?> controller) {
        controller.pause().resume();
        idle();
    }

    static ActivityController<?> manageScreen() {
        return fromPasswordScreen(R.id.llManagePwd,
                com.minelix.two.factor.generate.secure.code.mainScreen.CreateWebsiteNoteScreen.class);
    }
}
