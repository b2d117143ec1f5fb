/*
 * Shows a list of guide entries for the service named in the "heading" extra, fetched from a
 * remote API, with a banner ad below it. onCreate looks up the views, asks the shared AdsConstant
 * for the banner and opens a loading dialog. It then sets the title and either starts the request
 * or reports that there is no connection. The Retrofit callback fills itemModelArrayList, attaches
 * a new GuideListAdapter and closes the dialog. Every response or failure path closes the dialog,
 * so the dialog must exist before initAssignData runs.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.NoInternetCheck;
import com.minelix.two.factor.generate.secure.code.holderAdapter.GuideListAdapter;
import com.minelix.two.factor.generate.secure.code.models.DataItemModel;
import com.minelix.two.factor.generate.secure.code.models.RootGuideModel;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiClient;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwoFactorAuthGuideScreen extends AppCompatActivity {
    RecyclerView rvAuthGuide;
    ArrayList<DataItemModel> itemModelArrayList;
    String signature = null;
    GuideListAdapter guideListAdapter;
    Dialog dialogLoading;
    Intent intent;
    ImageView ivBack;
    TextView tvToolbarTitle;
    FrameLayout adFrameLayout;
    String strHeaderTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AdsMbConst.setLanguage(TwoFactorAuthGuideScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(TwoFactorAuthGuideScreen.this);
        setContentView(R.layout.authenticator_guide_details_screen);
        AppMainClass.getInstance().LogFirebaseEvent("19", getClass().getSimpleName());
        initFindId();
        // If SplashActivity has not yet created the shared AdsConstant in this process, the
        // resulting exception is caught here and the screen works without a banner.
        try {
            SplashActivity.getAdsConstant().loadGuideBanner(TwoFactorAuthGuideScreen.this, adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initDialogCall();
        initAssignData();
    }

    private void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        rvAuthGuide = findViewById(R.id.rvAuthGuide);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        rvAuthGuide.setLayoutManager(new LinearLayoutManager(TwoFactorAuthGuideScreen.this));
    }

    private void initDialogCall() {
        dialogLoading = new Dialog(TwoFactorAuthGuideScreen.this);
        dialogLoading.setContentView(R.layout.loading_dialog);
        dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user can dismiss the dialog with Back while the request keeps running, and the later
        // dismiss() calls on it are then harmless.
        dialogLoading.setCancelable(true);
        dialogLoading.show();
    }

    private void initAssignData() {
        itemModelArrayList = new ArrayList<>();
        intent = getIntent();
        // The same string becomes the toolbar title and the first query argument, so the title
        // always names what was fetched. A missing extra gives null for both.
        strHeaderTxt = intent.getStringExtra("heading");
        tvToolbarTitle.setText(strHeaderTxt);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (NoInternetCheck.isConnected()) {
            getGuideListFromAPI();
        } else {
            dialogLoading.dismiss();
            Toast.makeText(TwoFactorAuthGuideScreen.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Retrofit runs the request in the background and delivers these callbacks on the main thread,
     * so touching the views and the dialog inside them is allowed.
     */
    private void getGuideListFromAPI() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RootGuideModel> call = apiInterface.getGuide(strHeaderTxt, "sensewave");
        call.enqueue(new Callback<RootGuideModel>() {
            @Override
            public void onResponse(Call<RootGuideModel> call, Response<RootGuideModel> response) {
                // Clearing first means the list holds exactly one response's data.
                itemModelArrayList.clear();
                try {
                    // A non-2xx response has a null body, so this throws and the catch below shows
                    // the error toast. A null data list ends the same way.
                    itemModelArrayList.addAll(response.body().getData());
                    guideListAdapter = new GuideListAdapter(TwoFactorAuthGuideScreen.this, itemModelArrayList);
                    rvAuthGuide.setAdapter(guideListAdapter);
                    dialogLoading.dismiss();
                } catch (Exception e) {
                    dialogLoading.dismiss();
                    Toast.makeText(TwoFactorAuthGuideScreen.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RootGuideModel> call, Throwable t) {
                dialogLoading.dismiss();
                Toast.makeText(TwoFactorAuthGuideScreen.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
