/*
 * Shows a help screen with six FAQ rows and a contact card. initFindId binds the views and
 * initListener then attaches click handlers to them. Each FAQ row reports a click event through
 * AppMainClass and opens FAQAnsScreen, passing a "ShowQueAns" extra that selects which answer to
 * show. The contact card opens a chooser for a prefilled support email, and any failure to launch
 * it is only logged.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

public class HelpCenterScreen extends AppCompatActivity {

    ImageView ivBack;

    /**
     * The six FAQ rows are tied, in this order, to the keys "Que1" through "Que6" and to the click
     * events "Click_1" through "Click_6" in initListener.
     */
    RelativeLayout layWhatAuthApp, layHowAddAccApp, layHowManyAccAddApp, layWhatIsTwoFAAcc, layBenefitsTwoFAAcc, layHowToEnableTwoFAAcc;

    TextView cardContactUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so whatever it changes is in place
        // before the layout is inflated.
        AdsMbConst.setLanguage(HelpCenterScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(HelpCenterScreen.this);
        setContentView(R.layout.help_center_screen);
        // The screen event is reported once per onCreate, so it repeats whenever the activity is
        // recreated, for example on rotation.
        AppMainClass.getInstance().LogFirebaseEvent("20", this.getClass().getSimpleName());
        // initFindId must run before initListener, because initListener dereferences the view
        // fields assigned here; in the other order each setOnClickListener call would throw a
        // NullPointerException.
        initFindId();
        initListener();
    }

    public void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        layWhatAuthApp = findViewById(R.id.layWhatAuthApp);
        layHowAddAccApp = findViewById(R.id.layHowAddAccApp);
        layHowManyAccAddApp = findViewById(R.id.layHowManyAccAddApp);
        layWhatIsTwoFAAcc = findViewById(R.id.layWhatIsTwoFAAcc);
        layBenefitsTwoFAAcc = findViewById(R.id.layBenefitsTwoFAAcc);
        layHowToEnableTwoFAAcc = findViewById(R.id.layHowToEnableTwoFAAcc);
        cardContactUs = findViewById(R.id.cardContactUs);
    }

    public void initListener() {

        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });

        // Every FAQ handler follows the same pattern: log the click, then start FAQAnsScreen with
        // one key. FAQAnsScreen selects the answer by that exact string, so a new row needs both a
        // new key and a matching case there.
        layWhatAuthApp.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques1Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que1");
            startActivity(intent);
        });

        layHowAddAccApp.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques2Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que2");
            startActivity(intent);
        });

        layHowManyAccAddApp.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_3", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques3Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que3");
            startActivity(intent);
        });

        layWhatIsTwoFAAcc.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_4", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques4Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que4");
            startActivity(intent);
        });

        layBenefitsTwoFAAcc.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_5", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques5Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que5");
            startActivity(intent);
        });

        layHowToEnableTwoFAAcc.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_6", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_ques6Click");

            Intent intent = new Intent(getApplicationContext(), FAQAnsScreen.class);
            intent.putExtra("ShowQueAns", "Que6");
            startActivity(intent);
        });

        // The card's log event is "Click_7", which keeps it apart from the six FAQ click events
        // above.
        cardContactUs.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_7", this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_contactUsClick");

            try {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The version is a fixed literal, so the body reports "32" whatever build is
                // installed.
                String version = "32";
                // The body joins fixed labels with the app name, Build.VERSION.RELEASE and
                // Build.MODEL, and leaves a placeholder line for the user to replace.
                Email.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues.\n\n" +
                        "Product Name:  " + getString(R.string.app_name) + "\n\n" +
                        "Application Version: " + " " + version + "\n" +
                        "Operating System Version " + " : " + "Android" + " " + Build.VERSION.RELEASE + "\n" +
                        "Phone Model : " + Build.MODEL + "\n\n" + "Write your issue here.....");
                Email.setType("text/html");
                // setPackage limits the intent to one mail app. If that app is not installed,
                // startActivity can throw ActivityNotFoundException, which the catch below
                // absorbs.
                Email.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(Email, "Send mail"));
            } catch (Exception e) {
                Log.e("TAG", "sendIssueEmail: " + e.getMessage());
            }

        });
    }

}
