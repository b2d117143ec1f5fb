/*
 * Shows a searchable list of services fetched from a remote API, with a banner ad at the bottom.
 * onCreate opens the loading dialog before anything else, because the connectivity check and the
 * network callbacks close it. getSocialList fills socialList and sets a SocialImageListAdapter on
 * it. The search box builds a new filtered list on every edit and passes it to the adapter's
 * filterList. socialList itself keeps the full result, so clearing the search can bring every
 * entry back.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.NoInternetCheck;
import com.minelix.two.factor.generate.secure.code.holderAdapter.SocialImageListAdapter;
import com.minelix.two.factor.generate.secure.code.models.SocialListModel;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiClient;
import com.minelix.two.factor.generate.secure.code.retrofitClass.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwoFactorAuthSocialScreen extends AppCompatActivity {
    RecyclerView rvSocialList;
    /**
     * The full, unfiltered result. In each inner list, element 0 is the string that the search
     * matches against.
     */
    ArrayList<ArrayList<String>> socialList;
    SocialImageListAdapter socialImageListAdapter;
    Dialog dialogLoading;
    ImageView ivBack;
    EditText edSearch;
    FrameLayout adFrameLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AdsMbConst.setLanguage(TwoFactorAuthSocialScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(TwoFactorAuthSocialScreen.this);
        setContentView(R.layout.authenticator_guide_screen);
        AppMainClass.getInstance().LogFirebaseEvent("18", getClass().getSimpleName());
        initDialog();
        initFindId();
        // A null shared AdsConstant, when the splash has not run in this process, is caught here
        // so that the list still loads without a banner.
        try {
            SplashActivity.getAdsConstant().loadGuideBanner(TwoFactorAuthSocialScreen.this, adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initListener();
    }

    private void initFindId() {
        rvSocialList = findViewById(R.id.rvSocialList);
        edSearch = findViewById(R.id.edSearch);
        ivBack = findViewById(R.id.ivBack);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        // Tells the RecyclerView that changes in its contents do not change its own size, so it
        // skips re-measuring itself on updates.
        rvSocialList.setHasFixedSize(true);
        rvSocialList.setLayoutManager(new LinearLayoutManager(TwoFactorAuthSocialScreen.this));
    }

    private void initDialog() {
        dialogLoading = new Dialog(TwoFactorAuthSocialScreen.this);
        dialogLoading.setContentView(R.layout.loading_dialog);
        dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLoading.setCancelable(true);
        dialogLoading.show();
    }

    private void initListener() {
        socialList = new ArrayList<>();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (NoInternetCheck.isConnected()) {
            getSocialList();
        } else {
            dialogLoading.dismiss();
            Toast.makeText(TwoFactorAuthSocialScreen.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // The watcher is attached even when offline. socialList then stays empty, no adapter is
        // set, and typing has no visible effect.
        searchTxtMethod();
    }

    private void searchTxtMethod() {
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "Goo" keeps every entry whose first string contains "goo" in
                // any case, such as "Google". Empty text matches every entry, since contains("")
                // is always true.
                ArrayList<ArrayList<String>> filterlList = new ArrayList<>();
                for (int i = 0; i < socialList.size(); i++) {
                    if (socialList.get(i).get(0).toLowerCase().contains(s.toString().toLowerCase())) {
                        filterlList.add(socialList.get(i));
                    }
                }
                // No adapter exists until the first successful response, so edits made before then
                // are dropped instead of being queued.
                if (rvSocialList.getAdapter() != null) {
                    ((SocialImageListAdapter) rvSocialList.getAdapter()).filterList(filterlList);
                }
            }
        });


    }

    private void getSocialList() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SocialListModel> call = apiInterface.getAllSocial();
        call.enqueue(new Callback<SocialListModel>() {
            @Override
            public void onResponse(Call<SocialListModel> call, Response<SocialListModel> response) {
                try {
                    // A non-2xx response closes the dialog with the same message as a failure.
                    if (response.isSuccessful()) {
                        SocialListModel body = response.body();
                        if (body != null) {
                            socialList.clear();
                            // The data field is read directly. A null data list throws inside
                            // addAll and falls through to the catch below.
                            socialList.addAll(body.data);
                            socialImageListAdapter = new SocialImageListAdapter(TwoFactorAuthSocialScreen.this, socialList);
                            rvSocialList.setAdapter(socialImageListAdapter);
                            dialogLoading.dismiss();
                        } else {
                            // A successful response with an empty body closes the dialog without
                            // any message and leaves the list blank.
                            dialogLoading.dismiss();
                        }
                    } else {
                        dialogLoading.dismiss();
                        Toast.makeText(TwoFactorAuthSocialScreen.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    dialogLoading.dismiss();
                    Toast.makeText(TwoFactorAuthSocialScreen.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SocialListModel> call, Throwable t) {
                dialogLoading.dismiss();
                Toast.makeText(TwoFactorAuthSocialScreen.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
