/*
 * Declares the Retrofit endpoints: two form-encoded POSTs and one GET. Their paths resolve against
 * the base URL of whichever client creates the proxy, and Gson turns each response into the model
 * type given.
 */
package com.minelix.two.factor.generate.secure.code.retrofitClass;

import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsModel;
import com.minelix.two.factor.generate.secure.code.models.RootGuideModel;
import com.minelix.two.factor.generate.secure.code.models.SocialListModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * Sends title and account_name as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("get2faguide.php")
    Call<RootGuideModel> getGuide(
            @Field("title") String title,
            @Field("account_name") String account_name);

    @GET("getallsocial.php")
    Call<SocialListModel> getAllSocial();

    @FormUrlEncoded
    @POST("getAllData.php")
    Call<AdsModel> getAdsData(@Field("package_name") String package_name
    );
}
