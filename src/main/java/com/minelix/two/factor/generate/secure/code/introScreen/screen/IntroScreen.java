/*
 * Runs the first-launch onboarding: a four-page ViewPager with a dot indicator, a heading and body
 * text, and a button that moves forward. The text is set in two places: the button handler sets it
 * for the page it moves to, and onPageScrolled resets it for whichever page is shown, including
 * after swipes. On the last page the button leads to the notification permission step and then to
 * LanguageSelectScreen, which replaces this activity.
 */
package com.minelix.two.factor.generate.secure.code.introScreen.screen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AppPref;
import com.minelix.two.factor.generate.secure.code.introScreen.adapter.AdapterViewPager;
import com.minelix.two.factor.generate.secure.code.mainScreen.LanguageSelectScreen;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class IntroScreen extends AppCompatActivity {

    ViewPager viewPager;
    AdapterViewPager viewPagerAdapter;
    DotsIndicator dots_indicator;
    RelativeLayout btnNext;
    TextView txtNext, headingTxt, introTxt;
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult; results carrying
     * any other code are ignored.
     */
    private static final int POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.activity_intro_screen);


        viewPager = findViewById(R.id.viewPager);
        dots_indicator = findViewById(R.id.dots_indicator);
        btnNext = findViewById(R.id.btnNext);
        txtNext = findViewById(R.id.txtNext);
        headingTxt = findViewById(R.id.headingTxt);
        introTxt = findViewById(R.id.introTxt);

        viewPagerAdapter = new AdapterViewPager(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        dots_indicator.attachTo(viewPager);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is the current index plus one, so from pages 0 to 3 it runs from 1 to 4 and
                // never reaches 0. Branches 1 to 3 move forward one page, and onPageScrolled
                // replaces their text as the pager scrolls.
                int item = getItem(1);
                if (item == 1) {
                    headingTxt.setText("Two Factor Authenticator");
                    introTxt.setText("Professional two-factor authentication service provider");
                    viewPager.setCurrentItem(item);
                    txtNext.setText("Next");
                } else if (item == 2) {
                    headingTxt.setText("Easy to set up");
                    introTxt.setText("Simply add any account by scanning the\n2FA QR code");
                    viewPager.setCurrentItem(item);
                    txtNext.setText("Next");
                } else if (item == 3) {
                    headingTxt.setText("Connect multiple apps");
                    introTxt.setText("Secure Over 1000+ apps using the\nauthenticator app");
                    viewPager.setCurrentItem(item);
                    txtNext.setText("Next");
                } else if (item == 4) {
                    headingTxt.setText("Sync & backup");
                    introTxt.setText("You can keep your authentication data safe In case of a device loss or upgrade.");
                    viewPager.setCurrentItem(item);
                    txtNext.setText("Start");
                    // Below API 33 checkNotificationPermission launches the next screen itself and
                    // returns false, so requestPermission still runs but does nothing on those
                    // versions.
                    if (checkNotificationPermission()) {
                        launchHomeScreen();
                    } else {
                        requestPermission();
                    }
                }

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    headingTxt.setText("Two Factor Authenticator");
                    introTxt.setText("Professional two-factor authentication service provider");
                    txtNext.setText("Next");
                } else if (position == 1) {
                    headingTxt.setText("Easy to set up");
                    introTxt.setText("Simply add any account by scanning the\n2FA QR code");
                    txtNext.setText("Next");
                } else if (position == 2) {
                    headingTxt.setText("Connect multiple apps");
                    introTxt.setText("Secure Over 1000+ apps using the\nauthenticator app");
                    txtNext.setText("Next");
                } else if (position == 3) {
                    headingTxt.setText("Sync & backup");
                    introTxt.setText("You can keep your authentication data safe\nIn case of a device loss or upgrade.");
                    txtNext.setText("Start");
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clears the first-time intro preference and finishes this activity so that back does not
     * return to the intro. isFirstTime is sent as the String "true", not a boolean, so the
     * receiver must read it as a string extra.
     */
    private void launchHomeScreen() {
        AppPref.setFirstTimeIntro(getApplicationContext(), false);
        Intent intent = new Intent(IntroScreen.this, LanguageSelectScreen.class);
        intent.putExtra("isFirstTime", "true");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the current page index plus i; the result is not clamped to the page count.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * On API 33 and above, returns whether POST_NOTIFICATIONS is already granted. Earlier versions
     * have no runtime grant for notifications, and on those this method calls launchHomeScreen
     * itself and returns false.
     */
    public boolean checkNotificationPermission() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            launchHomeScreen();
            return false;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only API 33 and above have a runtime POST_NOTIFICATIONS permission to request; the answer
     * arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE);
    }

    private void checkUserRequestedDontAskAgain() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; nothing happens then, and the
        // user stays on the last page and can tap Start again.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE:
                    // Whether the permission is granted or denied, the flow goes on to
                    // launchHomeScreen, so declining notifications never blocks onboarding.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        launchHomeScreen();
                    } else {
                        launchHomeScreen();
                        checkUserRequestedDontAskAgain();
                    }
                    break;
            }
        }
    }

}
