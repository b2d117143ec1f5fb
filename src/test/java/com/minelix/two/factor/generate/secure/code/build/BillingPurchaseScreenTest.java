/*
 * Checks the purchase screen's plan choice and its purchase buttons. The screen starts with the
 * yearly trial plan selected; tapping the lifetime layout flips both plan flags and the buy label.
 * Both purchase buttons end in an "Unable to initiate purchase" snackbar, lifetime purchase stays
 * false, and continuing free finishes the screen. Snackbar text is found by searching the window's
 * view tree.
 */
package com.minelix.two.factor.generate.secure.code.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.mainScreen.BillingPurchaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseScreenTest {

    @Test
    public void plansSwapAndPurchasesEndUnpaid() {
        ActivityController<BillingPurchaseScreen> controller = Robolectric.buildActivity(BillingPurchaseScreen.class).setup();
        BillingPurchaseScreen screen = controller.get();
        // Runs work the screen posted during setup before its texts and flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView buy = screen.findViewById(R.id.txt_buy);

        assertTrue(screen.isYerlySubscreption);
        assertEquals(screen.getString(R.string.start_trial_plan), buy.getText().toString());
        assertEquals("0Day Free Trial", ((TextView) screen.findViewById(R.id.yearlyTextFree)).getText().toString());

        screen.findViewById(R.id.lifeTimeLayout).performClick();
        assertTrue(screen.isLifeTimePurchase);
        assertFalse(screen.isYerlySubscreption);
        assertEquals(screen.getString(R.string.start_plan), buy.getText().toString());

        screen.findViewById(R.id.btnGetPremium).performClick();
        // Each purchase attempt is checked through a fresh idle and tree search, and the purchase
        // flag must still be false after both.
        assertEquals("Unable to initiate purchase", snackbarText(screen));
        screen.findViewById(R.id.btnRestorePurchase).performClick();
        assertEquals("Unable to initiate purchase", snackbarText(screen));
        assertFalse(AdsMbConst.isLifeTimePurchase());

        screen.findViewById(R.id.btnContinueFree).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Idles so the snackbar gets attached, then searches from the window root rather than
     * parentRelative itself, so it is found wherever it was placed; if none is found, the null
     * result throws here.
     */
    private static String snackbarText(BillingPurchaseScreen screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.findViewById(R.id.parentRelative);
        SnackbarContentLayout content = findSnackbar(root.getRootView());
        return content.getMessageView().getText().toString();
    }

    /**
     * Depth-first search in child order; returns the first SnackbarContentLayout met, or null when
     * the subtree has none.
     */
    private static SnackbarContentLayout findSnackbar(View view) {
        if (view instanceof SnackbarContentLayout) {
            return (SnackbarContentLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SnackbarContentLayout found = findSnackbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
