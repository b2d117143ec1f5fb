/*
 * Paywall that offers a yearly subscription with a free trial or a lifetime in-app purchase, and
 * lets the user buy or restore the selected plan. Two flags record the selected plan. Tapping a
 * plan card flips the flags, restyles both cards and changes the buy button label. The buy and
 * restore buttons read those flags and pass the first product of the matching list to
 * AppMainClass.billingInitializeClass. Price and trial labels are filled once in onCreate from the
 * same billing object, after its connection has been started.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.google.android.material.snackbar.Snackbar;

public class BillingPurchaseScreen extends AppCompatActivity {

    LinearLayout btnGetPremium, btnContinueFree;
    TextView btnRestorePurchase, yearlyTextFree, yearlyPriceText, lifeTimePriceText, lifeTimeText, yearlyText;
    RelativeLayout parentRelative, lifeTimeLayout, yearlyLayout, relFreeTrial;
    Handler handler;
    TextView txt_buy, tv_privacy;
    ImageView imgClose;
    /**
     * The constructor default and both plan handlers always leave exactly one of these flags true,
     * so the buy and restore handlers always take one branch.
     */
    public boolean isYerlySubscreption, isLifeTimePurchase;
    /**
     * Holds the "isPurchaseSplashInter" extra, or null when the launching intent does not carry
     * it.
     */
    String isPurchaseSplashInter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);

        setContentView(R.layout.billing_purchase_screen);

        isPurchaseSplashInter = getIntent().getStringExtra("isPurchaseSplashInter");
        handler = new Handler();

        btnGetPremium = findViewById(R.id.btnGetPremium);
        btnRestorePurchase = findViewById(R.id.btnRestorePurchase);
        lifeTimeText = findViewById(R.id.lifeTimeText);
        yearlyText = findViewById(R.id.yearlyText);
        yearlyTextFree = findViewById(R.id.yearlyTextFree);
        parentRelative = findViewById(R.id.parentRelative);
        lifeTimeLayout = findViewById(R.id.lifeTimeLayout);
        yearlyLayout = findViewById(R.id.yearlyLayout);
        txt_buy = findViewById(R.id.txt_buy);
        imgClose = findViewById(R.id.imgClose);
        relFreeTrial = findViewById(R.id.relFreeTrial);
        tv_privacy = findViewById(R.id.tv_privacy);
        yearlyPriceText = findViewById(R.id.yearlyPriceText);
        lifeTimePriceText = findViewById(R.id.lifeTimePriceText);
        btnContinueFree = findViewById(R.id.btnContinueFree);

        // The connection is started before the price and trial getters below are called on the
        // same billing object.
        AppMainClass.billingInitializeClass.establishConnectionInapp(BillingPurchaseScreen.this);

        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());


        // The screen opens with the yearly plan selected, styled exactly as a tap on the yearly
        // card would leave it.
        isYerlySubscreption = true;
        isLifeTimePurchase = false;
        yearlyLayout.setBackgroundResource(R.drawable.bg_life_time);
        yearlyText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
        yearlyPriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
        relFreeTrial.setBackgroundResource(R.drawable.bg_free_trial_blue);
        yearlyTextFree.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.white));

        lifeTimeLayout.setBackgroundResource(R.drawable.bg_yearly);
        lifeTimeText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.grey_txt_color));
        lifeTimePriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
        txt_buy.setText(getResources().getString(R.string.start_trial_plan));


        // Whichever card is selected gets the bg_life_time drawable and the other gets bg_yearly,
        // so the drawable marks the selection, not the plan. The trial badge turns blue with white
        // text only while yearly is selected.
        yearlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isLifeTimePurchase = false;
                isYerlySubscreption = true;
                yearlyLayout.setBackgroundResource(R.drawable.bg_life_time);
                yearlyText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                yearlyPriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                relFreeTrial.setBackgroundResource(R.drawable.bg_free_trial_blue);
                yearlyTextFree.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.white));

                lifeTimeLayout.setBackgroundResource(R.drawable.bg_yearly);
                lifeTimeText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.grey_txt_color));
                lifeTimePriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                txt_buy.setText(getResources().getString(R.string.start_trial_plan));
            }
        });
        // Selecting lifetime greys out the trial badge and switches the button label to
        // start_plan, which has no trial wording.
        lifeTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLifeTimePurchase = true;
                isYerlySubscreption = false;
                yearlyLayout.setBackgroundResource(R.drawable.bg_yearly);
                yearlyText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.grey_txt_color));
                yearlyPriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                relFreeTrial.setBackgroundResource(R.drawable.bg_free_trial);
                yearlyTextFree.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));

                lifeTimeLayout.setBackgroundResource(R.drawable.bg_life_time);
                lifeTimeText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                lifeTimePriceText.setTextColor(ContextCompat.getColor(BillingPurchaseScreen.this, R.color.gray_color));
                txt_buy.setText(getResources().getString(R.string.start_plan));
            }
        });

        btnRestorePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore uses the same product list as the buy path for the selected plan. An
                // empty list, for example before product details have loaded, shows a snackbar
                // instead of calling the billing object.
                if (isYerlySubscreption) {
                    if (!AppMainClass.billingInitializeClass.getProductYearlyDetailsList().isEmpty()) {
                        AppMainClass.billingInitializeClass.restorePurchase(BillingPurchaseScreen.this, AppMainClass.billingInitializeClass.getProductYearlyDetailsList().get(0));
                    } else {
                        Snackbar.make(parentRelative, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                } else if (isLifeTimePurchase) {
                    if (!AppMainClass.billingInitializeClass.getProductDetailsListInApp().isEmpty()) {
                        AppMainClass.billingInitializeClass.restorePurchase(BillingPurchaseScreen.this, AppMainClass.billingInitializeClass.getProductDetailsListInApp().get(0));
                    } else {
                        Snackbar.make(parentRelative, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        try {
            // The label is the trial-day string joined directly to "Day Free Trial"; a value of
            // "7" gives "7Day Free Trial". If the call throws, the label falls back to "0 Day Free
            // Trial".
            yearlyTextFree.setText(AppMainClass.billingInitializeClass.FreeTrailAvailableOrNot() + "Day Free Trial");
        } catch (Exception e) {
            yearlyTextFree.setText("0 Day Free Trial");
        }
        // The string "0" means no trial, so the plain yearly price is shown; any other value shows
        // the trial-price text.
        if (AppMainClass.billingInitializeClass.FreeTrailAvailableOrNot().equals("0")) {
            yearlyPriceText.setText(AppMainClass.billingInitializeClass.getYearSubPrice());
        } else {
            yearlyPriceText.setText(AppMainClass.billingInitializeClass.getYearSubPriceFreeTrial());
        }

        lifeTimePriceText.setText(AppMainClass.billingInitializeClass.getInAppPurchasePrice());
        // This resets the label to the trial wording, which matches the yearly default set above.
        txt_buy.setText(R.string.start_trial_plan);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both close and continue-free leave the paywall through the standard back
                // handling, with no purchase.
                onBackPressed();
            }
        });

        btnContinueFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isYerlySubscreption) {

                    // The yearly plan goes through the subscription flow and lifetime goes through
                    // the one-time in-app flow. Each uses only the first product of its list and
                    // shows a snackbar when that list is empty.
                    if (!AppMainClass.billingInitializeClass.getProductYearlyDetailsList().isEmpty()) {
                        AppMainClass.billingInitializeClass.launchSubscription(BillingPurchaseScreen.this, AppMainClass.billingInitializeClass.getProductYearlyDetailsList().get(0));
                    } else {
                        Snackbar.make(parentRelative, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }

                } else if (isLifeTimePurchase) {

                    if (!AppMainClass.billingInitializeClass.getProductDetailsListInApp().isEmpty()) {
                        AppMainClass.billingInitializeClass.launchPurchaseInApp(BillingPurchaseScreen.this, AppMainClass.billingInitializeClass.getProductDetailsListInApp().get(0));
                    } else {
                        Snackbar.make(parentRelative, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
