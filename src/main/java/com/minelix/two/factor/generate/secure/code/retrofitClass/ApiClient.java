/*
 * Builds and caches two Retrofit clients that use Gson conversion, one for each default base path.
 * Each client is created on the first call to its getter and then reused. A JVM system property,
 * when set, replaces the base URL for both.
 */
package com.minelix.two.factor.generate.secure.code.retrofitClass;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_ADS_URL = "https://backend.example/schwarze_kunst_labor/";
    /**
     * Stays null until getAdsClient runs. Setting it back to null makes the next call build a
     * fresh client.
     */
    public static Retrofit retrofitAds = null;
    public static Retrofit retrofit = null;
    public static final String GUIDE_BASE_URL = "https://backend.example/authenticator_data_all/";

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("security.api.url", GUIDE_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getAdsClient() {
        if (retrofitAds == null) {
            retrofitAds = new Retrofit.Builder()
                    .baseUrl(System.getProperty("security.api.url", BASE_ADS_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitAds;
    }
}
