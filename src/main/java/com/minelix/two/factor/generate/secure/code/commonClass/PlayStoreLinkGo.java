package com.minelix.two.factor.generate.secure.code.commonClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;

/**
 * Outward links of the settings and exit screens: the app's store page, sharing it, the privacy
 * policy, the developer's other apps and the terms of use.
 */
public class PlayStoreLinkGo {

    public static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    public static final String TERMS_URL = "https://example.com/terms";

    /**
     * Opens the store app on this app's page; without a store app, the same page in a browser.
     */
    public static void onClickRateUs(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink(activity, STORE_WEB_URL + packageName);
        }
    }

    /**
     * Offers a short text with the store link to any app that can send plain text.
     */
    public static void onClickShare(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "Keep your accounts safe with " + activity.getString(R.string.app_name)
                + ", a two-factor authenticator: " + STORE_WEB_URL + activity.getPackageName());
        try {
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_with_friends)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void onClickPrivacy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_url));
    }

    public static void onClickMoreApps(Activity activity) {
        openLink(activity, AdsMbConst.MORE_APP_LINK);
    }

    /**
     * Takes a plain Context, so the page may open in a new task.
     */
    public static void onClickTermsOfUse(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A device without a browser only logs the failure.
     */
    private static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
