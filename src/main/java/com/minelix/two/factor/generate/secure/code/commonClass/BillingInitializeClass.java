/*
 * Connecting runs a details query and a purchase query for each product kind. The details query
 * fills one of the two lists; the purchase query passes owned purchases to handlePurchases. The
 * same handler also gets new purchases from the client listener. The price and trial getters read
 * only the first entry of those lists, so they return "" or "0" until the asynchronous queries
 * come back. A launch needs ProductDetails taken from those lists, and an ITEM_ALREADY_OWNED
 * answer falls back to restorePurchase.
 */
package com.minelix.two.factor.generate.secure.code.commonClass;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps Play Billing for the yearly subscription (R.string.YEARLY_PURCHASE_ID) and the lifetime
 * purchase (R.string.PURCHASE_ID). A completed or restored purchase of either sets
 * AdsMbConst.IS_LIFE_TIME_PURCHASED.
 */
public class BillingInitializeClass {

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Filled asynchronously by query. The getters return these live lists, so callers see them
     * empty until the store answers.
     */
    private final List<ProductDetails> productYearlyDetailsList = new ArrayList<>();
    private final List<ProductDetails> productDetailsListInApp = new ArrayList<>();

    public BillingInitializeClass(Context context) {
        this.context = context.getApplicationContext();
        billingClient = BillingClient.newBuilder(this.context)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handlePurchases(purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /** Connects, then loads both products and restores what the account already owns. */
    public void establishConnectionInapp(Activity activity) {
        // With a ready client no new connection is made; the products are simply queried again.
        if (billingClient.isReady()) {
            queryProducts();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only after a successful setup; any other setup result
                // leaves both lists as they were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProducts() {
        query(R.string.YEARLY_PURCHASE_ID, BillingClient.ProductType.SUBS, productYearlyDetailsList);
        query(R.string.PURCHASE_ID, BillingClient.ProductType.INAPP, productDetailsListInApp);
    }

    /**
     * Each call also asks which purchases of the same kind the account owns, so every connection
     * restores earlier purchases without user action.
     */
    private void query(int productId, String productType, List<ProductDetails> into) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(context.getString(productId))
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
            // Clearing first keeps repeated queries from piling up duplicates. A failed query
            // leaves the list empty, not stale.
            into.clear();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                into.addAll(list);
            }
        });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases);
                    }
                });
    }

    public List<ProductDetails> getProductYearlyDetailsList() {
        return productYearlyDetailsList;
    }

    public List<ProductDetails> getProductDetailsListInApp() {
        return productDetailsListInApp;
    }

    public void launchSubscription(Activity activity, ProductDetails productDetails) {
        // Only the first offer's token is used. A product without offers starts no flow and shows
        // no message.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return;
        }
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offers.get(0).getOfferToken())
                .build());
    }

    public void launchPurchaseInApp(Activity activity, ProductDetails productDetails) {
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
    }

    private void launch(Activity activity, BillingFlowParams.ProductDetailsParams params) {
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params))
                .build());
        // The store refuses a second purchase of an owned product, so that answer is turned into a
        // restore instead.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            restorePurchase(activity, params.getProductDetails());
        } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(activity, result.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks the store again for what the account owns of that product's kind. */
    public void restorePurchase(Activity activity, ProductDetails productDetails) {
        // The kind is read from the details: subscription details carry offer details, in-app
        // details have none (null).
        String type = productDetails.getSubscriptionOfferDetails() != null
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (billingResult, purchases) -> {
                    // Ownership needs both an OK answer and at least one completed purchase of
                    // this app's products. The toast is posted to the UI thread because this
                    // callback is not guaranteed to run there.
                    boolean owned = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && handlePurchases(purchases);
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            owned ? "Purchase restored" : "No purchase to restore", Toast.LENGTH_SHORT).show());
                });
    }

    /** Returns whether one of the purchases is a completed purchase of this app's products. */
    private boolean handlePurchases(List<Purchase> purchases) {
        boolean owned = false;
        for (Purchase purchase : purchases) {
            // Pending and other unfinished purchases are skipped, so they neither grant the flag
            // nor get acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (purchase.getProducts().contains(context.getString(R.string.YEARLY_PURCHASE_ID))
                    || purchase.getProducts().contains(context.getString(R.string.PURCHASE_ID))) {
                owned = true;
                SharePrefUtil.getInstance().putBoolean(AdsMbConst.IS_LIFE_TIME_PURCHASED, true);
                // Only purchases not yet acknowledged are acknowledged, and the result of that
                // call is ignored.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                    });
                }
            }
        }
        return owned;
    }

    /** Days of free trial the yearly plan offers, from its free pricing phase ("P7D" gives "7"); "0" without one. */
    public String FreeTrailAvailableOrNot() {
        ProductDetails.PricingPhase phase = pricingPhase(true);
        if (phase == null) {
            return "0";
        }
        String period = phase.getBillingPeriod();
        // Digits are stripped out of the ISO 8601 period and scaled by its last letter: "P2W"
        // gives 2 × 7 = 14, "P1M" gives 30 and "P3D" gives 3.
        int count = Integer.parseInt(period.replaceAll("[^0-9]", ""));
        return String.valueOf(period.endsWith("W") ? count * 7 : period.endsWith("M") ? count * 30 : count);
    }

    public String getYearSubPrice() {
        // The first paid phase's price as the store formats it, or "" while the yearly details are
        // not loaded.
        ProductDetails.PricingPhase phase = pricingPhase(false);
        return phase == null ? "" : phase.getFormattedPrice();
    }

    /** The price after the free trial. */
    public String getYearSubPriceFreeTrial() {
        return getYearSubPrice();
    }

    public String getInAppPurchasePrice() {
        // Returns "" until the in-app details have loaded, or when they have no one-time offer.
        if (productDetailsListInApp.isEmpty() || productDetailsListInApp.get(0).getOneTimePurchaseOfferDetails() == null) {
            return "";
        }
        return productDetailsListInApp.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /** The yearly plan's free phase (free = true) or its paid phase. */
    private ProductDetails.PricingPhase pricingPhase(boolean free) {
        // Null here makes the callers answer "0" or "", which is what they show before the store
        // has replied.
        if (productYearlyDetailsList.isEmpty() || productYearlyDetailsList.get(0).getSubscriptionOfferDetails() == null) {
            return null;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : productYearlyDetailsList.get(0).getSubscriptionOfferDetails()) {
            for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                // Offers and phases are walked in store order, and the first phase whose
                // zero-price test equals free is returned. For an offer with phases [7-day trial
                // at 0 micros, yearly paid], free = true gives the trial and free = false gives
                // the paid year.
                if ((phase.getPriceAmountMicros() == 0) == free) {
                    return phase;
                }
            }
        }
        return null;
    }
}
