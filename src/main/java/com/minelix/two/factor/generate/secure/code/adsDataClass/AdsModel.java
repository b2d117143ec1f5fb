/*
 * Plain data holder that Gson fills from a JSON object, matching each field to the key in its
 * SerializedName. Every value is kept as a string, and a key missing from the JSON leaves its
 * field null. With no setters, the getters only expose what deserialization put there.
 */
package com.minelix.two.factor.generate.secure.code.adsDataClass;

import com.google.gson.annotations.SerializedName;

/**
 * One app's ad unit ids and ad settings, as the ads-id backend (getAllData.php) sends them.
 */
public class AdsModel {

    @SerializedName("packagename")
    private String packagename;

    @SerializedName("interstitial")
    private String interstitial;

    @SerializedName("splash1")
    private String splash1;

    @SerializedName("banner")
    private String banner;

    @SerializedName("appopen")
    private String appopen;

    @SerializedName("adClick")
    private String adClick;

    @SerializedName("ads")
    private String ads;

    public String getPackagename() {
        return packagename;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getSplash1() {
        return splash1;
    }

    public String getBanner() {
        return banner;
    }

    public String getAppopen() {
        return appopen;
    }

    public String getAdClick() {
        return adClick;
    }

    public String getAds() {
        return ads;
    }
}
