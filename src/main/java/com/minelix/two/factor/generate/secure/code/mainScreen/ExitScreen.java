/*
 * Exit confirmation screen. "Yes" closes the app, "No" or back closes only this screen, and "Rate"
 * opens the store rating flow through PlayStoreLinkGo. onCreate logs a screen event, binds the
 * buttons and wires their listeners, then creates the ads preferences object.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.PlayStoreLinkGo;

public class ExitScreen extends AppCompatActivity {

    LinearLayout llYes, llNo, exit_lay, llRate;
    RelativeLayout rateUsLayout;

    /**
     * Created at the end of onCreate, after the click listeners are attached.
     */
    AdsMbSPClass adsDetailSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);

        setContentView(R.layout.exit_screen);
        AppMainClass.getInstance().LogFirebaseEvent("6", getClass().getSimpleName());
        initFindViewById();
        initData();
        adsDetailSaved = new AdsMbSPClass(this);
    }

    private void initFindViewById() {
        llYes = findViewById(R.id.llYes);
        llNo = findViewById(R.id.llNo);
        exit_lay = findViewById(R.id.exit_lay);
        rateUsLayout = findViewById(R.id.rateUsLayout);
        llRate = findViewById(R.id.llRate);
    }

    private void initData() {

        llYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes every activity in this task, finish closes this one, and
                // System.exit(0) then ends the process itself.
                finishAffinity();
                finish();
                System.exit(0);
            }
        });

        llNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because onBackPressed is overridden to finish, "No" just closes this screen and
                // returns to the one beneath.
                onBackPressed();
            }
        });

        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreLinkGo.onClickRateUs(ExitScreen.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called; the screen simply finishes, so back returns to the previous
        // activity.
        finish();
    }


}
