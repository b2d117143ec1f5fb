/*
 * Shows a list of app languages and applies the one the user taps. The choice becomes the default
 * locale, is applied to the base context's resources, and is saved under "lang" along with the row
 * index under "pos". The "isFirstTime" extra picks one of two modes. In first-launch mode the back
 * button is hidden, back presses are ignored, a done button opens GenerateTokenScreen, and one of
 * two native ad views is loaded depending on screen height. Otherwise, going back recreates the
 * GenerateTokenScreen instance so it shows the new language.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsConstant;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.holderAdapter.SelectLanguageAdapter;
import com.minelix.two.factor.generate.secure.code.models.LanguageModel;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSelectScreen extends AppCompatActivity implements SelectLanguageAdapter.ItemClickListener {
    Locale locale;
    ImageView ivBack;
    RecyclerView rvLanguage;
    SelectLanguageAdapter languageAdapter;
    ArrayList<LanguageModel> languageModels = new ArrayList<>();
    /**
     * Static, so the last tapped row index is shared by every instance of this screen; onClick
     * writes it before saving it under "pos".
     */
    public static int LanguageSelectPos;
    /**
     * Set by setLanguage from the current resources; changeLanguage changes this same object, so
     * setLanguage must run before any row can be clicked.
     */
    Configuration configuration;
    ImageView imgDone;
    /**
     * Only the exact string "true" selects first-launch mode; null, a missing extra or any other
     * value gives the normal back-button mode.
     */
    public String isFirstTime;
    /**
     * May be null if getInstance has nothing to return; onBackPressed checks for that before
     * calling recreate.
     */
    GenerateTokenScreen generateTokenScreen;
    TemplateView templateView, templateView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(LanguageSelectScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.language_select_screen);
        AppMainClass.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());
        generateTokenScreen = GenerateTokenScreen.getInstance();
        // The saved language is applied before the views are found and the list is built.
        setLanguage();
        initFindId();
        initListener();
        addToList();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Height is in physical pixels of the default display, so the ad layout choice depends on
        // the device resolution, not on dp.
        int screenHeight = metrics.heightPixels;
        Log.e("TAG", "screenHeight: " + screenHeight);

        //first time language select screen
        Intent myintent = getIntent();
        if (myintent != null) {
            isFirstTime = myintent.getStringExtra("isFirstTime");
        }

        if (isFirstTime != null && isFirstTime.equals("true")) {
            ivBack.setVisibility(View.GONE);
            imgDone.setVisibility(View.VISIBLE);

            // Example: a height of 2340 is above the threshold, so templateView gets the native ad
            // and templateView2 is hidden. A height of exactly 1920 is not above it, so the ad
            // goes to templateView2.
            if (screenHeight > 1920) {
                Log.e("TAG", "screenHeight if: ====");
                templateView2.setVisibility(View.GONE);
                try {
                    // Any exception from loading the ad is swallowed, so an ad failure does not
                    // stop onCreate from finishing its setup.
                    AdsConstant.loadNative(LanguageSelectScreen.this, templateView);
                } catch (Exception ignored) {
                }
            } else {
                Log.e("TAG", "screenHeight else: ====");
                templateView.setVisibility(View.GONE);
                try {
                    AdsConstant.loadNative(LanguageSelectScreen.this, templateView2);
                } catch (Exception ignored) {
                }
            }

            imgDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFirstTime.equals("true")) {
                        // This screen is not finished here. It stays under GenerateTokenScreen in
                        // the back stack.
                        Intent intent = new Intent(LanguageSelectScreen.this, GenerateTokenScreen.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            });
        } else {
            imgDone.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Reads the saved code (default "en"), makes it the JVM default locale and pushes it into the
     * base context's resource configuration. This matches what changeLanguage does after a tap.
     */
    private void setLanguage() {
        configuration = getResources().getConfiguration();

        String lng = SharePrefUtil.getInstance().getString("lang", "en");
        locale = new Locale(lng);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(
                configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    private void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        rvLanguage = findViewById(R.id.rvLanguage);
        imgDone = findViewById(R.id.imgDone);
        templateView = findViewById(R.id.templateView);
        templateView2 = findViewById(R.id.templateView2);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initListener() {
        languageAdapter = new SelectLanguageAdapter(this, languageModels);
        rvLanguage.setAdapter(languageAdapter);
        languageAdapter.setClickListener(this);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_0", getClass().getSimpleName(), getClass().getSimpleName() + "_backBtnClick");

                onBackPressed();
            }
        });
    }

    /**
     * List order sets the positions stored under "pos" and the indexes onClick uses. Reordering or
     * inserting rows changes which language a saved position refers to.
     */
    private void addToList() {
        languageModels.add(new LanguageModel(R.drawable.flag_eng, "English (US)", "en"));
        languageModels.add(new LanguageModel(R.drawable.flag_french, "française (French)", "fr"));
        languageModels.add(new LanguageModel(R.drawable.flag_spanish, "Español (Spanish)", "es"));
        languageModels.add(new LanguageModel(R.drawable.flag_portuese, "Português (Portuguese)", "pt"));
        languageModels.add(new LanguageModel(R.drawable.flag_russian, "Русский (Russian)", "ru"));
        languageModels.add(new LanguageModel(R.drawable.flag_japanese, "日本 (Japanese)", "ja"));
        languageModels.add(new LanguageModel(R.drawable.flag_chinese, "中国人 (Chinese)", "zh"));
        languageModels.add(new LanguageModel(R.drawable.flag_german, "Deutsch (German)", "de"));
        languageModels.add(new LanguageModel(R.drawable.flag_italian, "Italiana (Italian)", "it"));
        languageModels.add(new LanguageModel(R.drawable.flag_korean, "한국인 (Korean)", "ko"));
        languageModels.add(new LanguageModel(R.drawable.flag_sinhala, "සංහල (Sinhala)", "si"));
        languageModels.add(new LanguageModel(R.drawable.flag_hindi, "हिंदी (Hindi)", "hi"));
        languageModels.add(new LanguageModel(R.drawable.flag_bahasa, "Bahasa (Bahasa)", "in"));
        languageModels.add(new LanguageModel(R.drawable.flag_bengali, "বাংলা (Bengali)", "bn"));
        languageModels.add(new LanguageModel(R.drawable.flag_catalan, "català (Catalan)", "ca"));
    }

    @Override
    public void onClick(View view, int position, ImageView imgCheck, TextView tvTitle, ImageView flagView) {
        AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_languageItemClick");

        // Out-of-range positions only show a toast; the stored locale, language and position stay
        // unchanged.
        if (position >= 0 && position < languageModels.size()) {
            LanguageSelectPos = position;
            languageAdapter.notifyDataSetChanged();
            // The saved "pos" is read before it is overwritten below, so this compares against the
            // previous choice. The just-set position is used only as the fallback when nothing has
            // been saved yet.
            if (languageAdapter.getItemId(position) == SharePrefUtil.getInstance().getInt("pos", LanguageSelectPos)) {
                imgCheck.setVisibility(View.VISIBLE);
            } else {
                imgCheck.setVisibility(View.INVISIBLE);
            }
            // For example, tapping row 2 gives "es", which changeLanguage applies and saves.
            String lang = languageModels.get(position).getLngCode();
            changeLanguage(lang);
            SharePrefUtil.getInstance().putInt("pos", LanguageSelectPos);
        } else {
            Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null codes are ignored. Otherwise the default locale and the shared configuration are
     * updated together, and the code is saved under "lang", where setLanguage reads it on the next
     * launch.
     */
    public void changeLanguage(String code) {
        if (code != null) {
            // Set the new locale
            Locale locale = new Locale(code);
            Locale.setDefault(locale);

            // Update the configuration with the new locale
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

            SharePrefUtil.getInstance().putString("lang", code);
        }
    }

    @Override
    public void onBackPressed() {
        // In first-launch mode a back press does nothing, so the user can only leave through the
        // done button.
        if (isFirstTime != null && isFirstTime.equals("true")) {

        } else {
            // Reload the token screen so it picks up the new language
            if (generateTokenScreen != null) {
                generateTokenScreen.recreate();
            }
            super.onBackPressed();
        }
    }
}
