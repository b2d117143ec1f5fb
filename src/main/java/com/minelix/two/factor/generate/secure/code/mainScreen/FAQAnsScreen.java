/*
 * Shows the answer to one FAQ entry, chosen by the "ShowQueAns" intent extra, with links to a
 * guide screen and to email support. onCreate binds six answer containers and two text links,
 * attaches the listeners, then shows only the container that matches the extra. Every click is
 * logged to analytics with a key and this class's name before it acts.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

public class FAQAnsScreen extends AppCompatActivity {

    ImageView ivBack;

    /**
     * These six containers map to the extra values "Que1" through "Que6", in that order.
     */
    LinearLayout ll_Que_1, ll_Que_2, ll_Que_3, ll_Que_4, ll_Que_5, ll_Que_6;

    TextView faq_que6_ans2Txt, tv_contactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.faqans_screen);
        AppMainClass.getInstance().LogFirebaseEvent("21", getClass().getSimpleName());
        initFindId();
        clickListener();
        // This step must follow initFindId, because it changes the visibility of the bound
        // containers.
        checkForAnsKey();

    }

    public void initFindId() {
        ivBack = findViewById(R.id.ivBack);

        ll_Que_1 = findViewById(R.id.llQue1);
        ll_Que_2 = findViewById(R.id.llQue2);
        ll_Que_3 = findViewById(R.id.llQue3);
        ll_Que_4 = findViewById(R.id.llQue4);
        ll_Que_5 = findViewById(R.id.llQue5);
        ll_Que_6 = findViewById(R.id.llQue6);

        faq_que6_ans2Txt = findViewById(R.id.faq_que6_ans2Txt);
        tv_contactUs = findViewById(R.id.tvContactUs);
    }

    public void clickListener() {
        // Logged as "Click_1", then opens TwoFactorAuthSocialScreen on top of this screen.
        faq_que6_ans2Txt.setOnClickListener(v -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_guidebtnClick");
            Intent intent = new Intent(getApplicationContext(), TwoFactorAuthSocialScreen.class);
            startActivity(intent);
        });

        tv_contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", FAQAnsScreen.this.getClass().getSimpleName(), FAQAnsScreen.this.getClass().getSimpleName() + "_contactUsClick");
                try {
                    // The email is addressed to a fixed support address, uses the app name as the
                    // subject, and fills the body with the Android release and the phone model for
                    // diagnosis.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "Please do not remove this portion because this will help to identify technical issues.\n\nProduct Name:  " +
                                    getString(R.string.app_name) + "\n\nApplication Version:  " + 32 +
                                    "\nOperating System Version  " + ": Android " + Build.VERSION.RELEASE + "\nPhone Model : " + Build.MODEL + "\n\nWrite your issue here.....");
                    intent.setType("text/html");
                    // Restricting the package aims the intent at the Gmail app. Any exception from
                    // building or starting the chooser is caught and only logged, so the screen
                    // stays open.
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent, "Send mail"));
                } catch (Exception e) {
                    Log.e("TAG", "sendIssueEmail: " + e.getMessage());
                }
            }
        });

        ivBack.setOnClickListener(v -> onBackPressed());
    }


    public void checkForAnsKey() {
        // The extra must match exactly, case included. For "Que3" only ll_Que_3 is visible, while
        // "que3" or any other value falls through to the last branch.
        if (getIntent().getStringExtra("ShowQueAns").equals("Que1")) {
            ll_Que_1.setVisibility(View.VISIBLE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que2")) {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.VISIBLE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que3")) {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.VISIBLE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que4")) {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.VISIBLE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que5")) {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.VISIBLE);
            ll_Que_6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que6")) {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.VISIBLE);
        } else {
            ll_Que_1.setVisibility(View.GONE);
            ll_Que_2.setVisibility(View.GONE);
            ll_Que_3.setVisibility(View.GONE);
            ll_Que_4.setVisibility(View.GONE);
            ll_Que_5.setVisibility(View.GONE);
            ll_Que_6.setVisibility(View.GONE);
        }
    }
}
