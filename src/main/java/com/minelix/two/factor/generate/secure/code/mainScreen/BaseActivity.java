/*
 * Base screen for activities that close with a circular "unreveal" animation and that share one
 * private preferences file. When the launching intent carries both "reveal_x" and "reveal_y"
 * extras, pressing back shrinks rootLayout in a circle centred on the revealX/revealY fields and
 * then finishes. Otherwise back behaves normally.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    public View rootLayout;
    public int revealX;
    public int revealY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Every subclass reads and writes the same private preferences file, named "auths".
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences("auths", MODE_PRIVATE);
    }

    private void unRevealCall() {
        // The circle starts 10% larger than the longer side, so it covers the corners, and shrinks
        // to radius 0; for a 1080x1920 view the start radius is 2112. rootLayout must be assigned
        // before back is pressed.
        Animator animator = ViewAnimationUtils.createCircularReveal(rootLayout, revealX, revealY, (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1), 0);
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the view before finish keeps the collapsed layout from showing again for
                // the frames left before the activity closes.
                rootLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // Only the presence of the extras is checked here. The animation centre comes from the
        // revealX/revealY fields, not from the extra values.
        if (getIntent().hasExtra("reveal_x") && getIntent().hasExtra("reveal_y")) {
            unRevealCall();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
