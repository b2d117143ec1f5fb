/*
 * Fetches ad unit ids and ad settings from a remote endpoint when connected, falling back to
 * string resources, then loads and shows interstitial, app-open, banner and native ads. The
 * constructor starts the request, and either getOnlineId or getOfflineId fills the id fields and
 * calls AdsMobileInit, which initializes the ads SDK and preloads an interstitial and an app-open
 * ad. Every load or show method returns early when a purchase flag is set or the stored consent
 * value is exactly "0", and all but loadNative also return when the show type is "0". Static
 * counters let only every other navigation call try to show an interstitial.
 */
package com.minelix.two.factor.generate.secure.code.adsDataClass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.NoInternetCheck;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiClient;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiInterface;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsConstant {
    /**
     * Shared across all instances: at 1 the next Navigation_Count call shows an interstitial and
     * moves it to 2, and at 2 the call only resets it to 1. Counting_Normal_Pwd keeps its own
     * phase the same way.
     */
    public static int Counting_Normal = 1;
    public static int Counting_Normal_Pwd = 1;

    // -------------- Intersial
    public  InterstitialAd InterstialAd_Normal;
    /**
     * Set to 1 by a failed interstitial load and back to 0 by a successful one, and Show_Inter
     * only shows while it is 0. It is static, while the ad it tracks belongs to an instance.
     */
    public static int Inter_Failed_Normal = 0;

    public static int Inter_Failed_Splash = 0;
    public  InterstitialAd InterstialAd_Splash;


    /**
     * Filled by getOnlineId or getOfflineId after the remote request completes. Until then they
     * are null, and the getters below substitute resource defaults.
     */
    String splashInterAdId;
    String interAdId;
    String openAdId;
    String bannerAdId;

    String nativeAdId;
    /**
     * Kept as text and compared as strings. An adsShowType of "0" turns ads off.
     */
    String adClickCounter;
    String adsShowType;

    String signature;
    public AdView adView;

    Activity activity;

    /**
     * Starts the remote settings request only when connected. Offline, no id field is set and
     * AdsMobileInit is not reached from here, so the ads SDK is not initialized by this
     * constructor.
     */
    public AdsConstant(Activity activity) {

        this.activity = activity;

        if (NoInternetCheck.isConnected()) {
            AppSet.getClient(activity).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    appSetIdInfo.getId();
                }
            });

            // Asynchronous, so it returns before the ids are known. Ads loaded right after
            // construction go through getters that fall back to resource ids.
            getAdsData();



        }
    }

    /**
     * Runs once the ids are set. It preloads the normal interstitial and hands app-open loading to
     * the application class, and each is subject to the same purchase, show-type and consent
     * gates.
     */
    public void AdsMobileInit() {
        MobileAds.initialize(activity);
        Load_Inter(activity);
        loadOpenAds(activity);

    }

    private void loadOpenAds(Activity activity) {

        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }


        if (getAdsShowType().equals("0")){
            return;
        }

        // IABTCF_PurposeConsents is the TCF consent string kept in default shared preferences. A
        // missing key yields "null", so only a stored value of exactly "0" stops the load, while a
        // string such as "1011" lets it go ahead.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }

        ((AppMainClass) activity.getApplication()).loadAd(activity);

    }


    private void getAdsData() {
        ApiInterface apiInterface = ApiClient.getAdsClient().create(ApiInterface.class);
        // Asks for this app's package name settings. The callback runs later, after the
        // constructor has returned.
        Call<AdsModel> call = apiInterface.getAdsData("com.minelix.two.factor.generate.secure.code");
        call.enqueue(new Callback<AdsModel>() {
            @Override
            public void onResponse(Call<AdsModel> call, Response<AdsModel> response) {
                // Only an HTTP 200 whose body has a non-null package name counts as online data.
                // Any other status, an empty body, a missing package name or a network failure
                // falls back to the resource ids.
                if (response.code() == 200) {
                    AdsModel adsModel = response.body();
                    if (adsModel != null) {
                        if (adsModel.getPackagename() != null) {
                            getOnlineId(adsModel);

                        } else {
                            getOfflineId();
                        }
                    } else {
                        getOfflineId();
                    }
                } else {
                    getOfflineId();
                }
            }

            @Override
            public void onFailure(Call<AdsModel> call, Throwable t) {

                getOfflineId();
            }
        });

    }

    public void getOfflineId() {

        interAdId = activity.getString(R.string.INTER_ID);
        splashInterAdId = activity.getString(R.string.SPLASH_INTER_ID);
        bannerAdId = activity.getString(R.string.BANNER_ID);
        nativeAdId = activity.getString(R.string.NATIVE_ID);
        openAdId = activity.getString(R.string.OPEN_AD_ID);
        // These match the getters' defaults. Any show type other than "0" leaves ads on.
        adClickCounter = "3";
        adsShowType = "1";
        AdsMobileInit();

    }

    /**
     * Copies the remote ids, except the native id, which always comes from resources. A remote
     * field that is null or sent as the text "null" is later replaced by its getter's default.
     */
    public void getOnlineId(AdsModel adsModel) {


        interAdId = adsModel.getInterstitial();
        splashInterAdId = adsModel.getSplash1();
        bannerAdId = adsModel.getBanner();
        nativeAdId = activity.getString(R.string.NATIVE_ID);
        openAdId = adsModel.getAppopen();
        adClickCounter = adsModel.getAdClick();
        adsShowType = adsModel.getAds();
        AdsMobileInit();

    }

    // ---------------- NORMAL INTER ID
    public String getInterAdId() {    //setting inter ad id function
        // Replaces a missing id and stores the default back in the field, so later calls skip the
        // resource lookup. The other getters below follow the same pattern.
        if (interAdId == null || interAdId.equals("null")) {
            interAdId = activity.getString(R.string.INTER_ID);
        }
        return interAdId;
    }

    // -----------------SPLASH INTER ID
    public String getSplashInterAdId() {    //setting splash ad id function
        if (splashInterAdId == null || splashInterAdId.equals("null")) {
            splashInterAdId = activity.getString(R.string.SPLASH_INTER_ID);
        }
        return splashInterAdId;
    }

    // ----------------- BANNER ID
    public String getBannerAdId() {    //setting banner ad id function
        if (bannerAdId == null || bannerAdId.equals("null")) {
            bannerAdId = activity.getString(R.string.BANNER_ID);
        }
        return bannerAdId;
    }

    // ----------------- NATIVE ID
    public String getNativeAdId() {    //setting native ad id function
        if (nativeAdId == null || nativeAdId.equals("null")) {
            nativeAdId = activity.getString(R.string.NATIVE_ID);
        }
        return nativeAdId;
    }

    // ----------------- APPOPEN ID
    public String getOpenAdId() {    //setting appopen ad id function
        if (openAdId == null || openAdId.equals("null")) {
            openAdId = activity.getString(R.string.OPEN_AD_ID);
        }
        return openAdId;
    }

    public String getAdClickCounter() {    //setting ad click counter function
        if (adClickCounter == null || adClickCounter.equals("null")) {
            adClickCounter = "3";
        }
        return adClickCounter;
    }

    /**
     * Callers only treat "0" specially, so any other value, including "1", allows ads.
     */
    public String getAdsShowType() {    //setting ads show type function
        if (adsShowType == null || adsShowType.equals("null")) {
            adsShowType = "1";
        }
        return adsShowType;
    }

    /**
     * The ad reference and the failure flag are updated later by the load callback. A show
     * attempted before that callback runs finds the previous ad or null.
     */
    public void Load_Inter(Activity activity) {

        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }



        if (getAdsShowType().equals("0")){
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }
        try {

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, getInterAdId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Inter_Failed_Normal = 0;
                    InterstialAd_Normal = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    InterstialAd_Normal = null;
                    Inter_Failed_Normal = 1;

                }
            });

        } catch (Exception e) {

        }



    }

    /**
     * Example: starting at 1, call 1 shows and sets 2, call 2 resets to 1, and call 3 shows again.
     * While offline nothing changes, so the phase is kept.
     */
    public void Navigation_Count(Activity activity) {
        if (NoInternetCheck.isConnected()) {
            if (2 == AdsConstant.Counting_Normal) {
                AdsConstant.Counting_Normal = 1;
            } else {
                Show_Inter(activity);
                AdsConstant.Counting_Normal++;
            }
        }
    }

    /**
     * Same alternation as Navigation_Count, but on Counting_Normal_Pwd, so these calls do not
     * shift the other counter.
     */
    public void Navigation_Count_Pwd(Activity activity) {
        if (NoInternetCheck.isConnected()) {
            if (2 == Counting_Normal_Pwd) {
                Counting_Normal_Pwd = 1;
            } else {
                Show_Inter(activity);
                Counting_Normal_Pwd++;
            }
        }
    }

    public void Show_Inter(Activity activity) {

        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }



        if (getAdsShowType().equals("0")){
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }
        if (NoInternetCheck.isConnected()) {
            // Shows only when the last load succeeded and an ad is held, then always requests a
            // fresh ad so a later call has one ready. While offline, neither happens.
            if (AdsConstant.Inter_Failed_Normal == 0) {
                if (InterstialAd_Normal != null) {
                    InterstialAd_Normal.show(activity);
                }
            }
            Load_Inter(activity);
        }
    }

    /**
     * Creates a new AdView on each call and overwrites adView, so only the latest view stays
     * referenced. The size must be set before loadAd is called.
     */
    public void loadBanner(Activity activity, FrameLayout parentLayout) {

        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }



        if (getAdsShowType().equals("0")){
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }
        adView = new AdView(activity);
        adView.setAdUnitId(getBannerAdId());
        parentLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdSize(getAdSize(activity));
        this.adView.loadAd(adRequest);
    }

    /**
     * Works like loadBanner, but uses a fixed large banner size and an id read straight from
     * resources, which bypasses the remote settings.
     */
    public void loadGuideBanner(Activity activity, FrameLayout parentLayout) {

        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }



        if (getAdsShowType().equals("0")){
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.GUIDE_BANNER_ID));
        parentLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdSize(AdSize.LARGE_BANNER);
        this.adView.loadAd(adRequest);
    }

    private AdSize getAdSize(Activity activity) {


        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, because the adaptive size takes its width in dp. For example,
        // 1080 px at density 2.75 gives 392.7, which truncates to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depending on the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Static and independent of the remote settings: it always uses the resource native id and
     * does not check the show type. The template becomes visible only when an ad arrives and is
     * set to GONE on failure.
     */
    public static void loadNative(Activity activity,TemplateView my_template) {
        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()){
            return;
        }


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String purposeConsentsStr  = pref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsentsStr.equals("0")){
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_ID))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Show the ad.
                        my_template.setVisibility(View.VISIBLE);
                        my_template.setNativeAd(nativeAd);

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Hide the template when the ad fails to load.
                        my_template.setVisibility(View.GONE);
                    }
                })

                .build();

        adLoader.loadAd(new AdRequest.Builder().build());



    }



}
