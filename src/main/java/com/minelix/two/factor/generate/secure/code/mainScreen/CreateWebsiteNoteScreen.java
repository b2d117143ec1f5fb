/*
 * Screen with two tabs, Websites and Notes, whose pages come from NoteWebsitePagerAdapter, plus a
 * banner ad. onCreate logs a screen event, binds the views, wires the pager to the tab bar and the
 * back arrow, then requests the banner.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.holderAdapter.NoteWebsitePagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class CreateWebsiteNoteScreen extends AppCompatActivity {

    NoteWebsitePagerAdapter noteWebsitePagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView ivBack;
    FrameLayout adFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.create_website_note_screen);
        // Logs analytics event "12" tagged with this class's simple name.
        AppMainClass.getInstance().LogFirebaseEvent("12", getClass().getSimpleName());

        initFindId();
        initListener();

        // Banner failures are caught and printed, so the tabs still work when the ad cannot load.
        try {
            // Load a banner ad into the FrameLayout
            SplashActivity.getAdsConstant().loadBanner(this, adFrameLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

    }


    private void initListener() {
        // The order of this array sets the tab order, Websites first. The count 2 passed to the
        // adapter matches its length.
        CharSequence charSequence[] = new CharSequence[]{getString(R.string.websites), getString(R.string.notes)};
        noteWebsitePagerAdapter = new NoteWebsitePagerAdapter(getSupportFragmentManager(), charSequence, 2);
        viewPager.setAdapter(noteWebsitePagerAdapter);
        // Tab titles and selection stay in step with the pager; the titles come from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes directly and skips onBackPressed.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
