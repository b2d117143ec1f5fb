/*
 * Menu screen with two entries: managing saved passwords (CreateWebsiteNoteScreen) and generating
 * a password (GenerateCustomPwdScreen). Each tap logs a click event before starting its screen. A
 * banner ad is loaded into adFrameLayout, and the back icon routes to the default back handling.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

public class PasswordScreen extends AppCompatActivity {

    LinearLayout llManagePwd, llGeneratePwd;
    FrameLayout adFrameLayout;
    ImageView ic_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(PasswordScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.password_screen);
        llManagePwd = findViewById(R.id.llManagePwd);
        llGeneratePwd = findViewById(R.id.llGeneratePwd);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        ic_back = findViewById(R.id.ic_back);
        initListener();

        // Banner failures are caught and only printed, so the screen still works without an ad.
        try {
            SplashActivity.getAdsConstant().loadBanner(PasswordScreen.this, adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListener() {
        llManagePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_manage_passwordBtnClick");

                // Started without finishing this screen, so back returns here.
                Intent intent = new Intent(PasswordScreen.this, CreateWebsiteNoteScreen.class);
                startActivity(intent);
            }
        });
        llGeneratePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_generate_passwordBtnClick");

                Intent intent = new Intent(PasswordScreen.this, GenerateCustomPwdScreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
