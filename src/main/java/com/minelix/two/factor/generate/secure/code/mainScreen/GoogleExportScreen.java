package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

/**
 * How to move accounts from Google Authenticator: the export steps, and a button that opens the
 * scanner. An export QR is imported by the scanner itself; a single-account QR comes back here
 * under BarcodeScanScreen.EXTRA_QR and goes on the bus, as from Home. After either, this screen
 * closes so the main screen shows the new tokens.
 */
public class GoogleExportScreen extends BaseActivity {

    ImageView ivBack;
    LinearLayout llScanQR;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(GoogleExportScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(GoogleExportScreen.this);
        setContentView(R.layout.activity_google_export_screen);
        AppMainClass.getInstance().LogFirebaseEvent("9", getClass().getSimpleName());
        ivBack = findViewById(R.id.ivBack);
        llScanQR = findViewById(R.id.llScanQR);
        ivBack.setOnClickListener(v -> finish());
        llScanQR.setOnClickListener(v -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_scanqrbtnClick");
            Intent intent = new Intent(GoogleExportScreen.this, BarcodeScanScreen.class);
            startActivityForResult(intent, 283);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 283) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(BarcodeScanScreen.EXTRA_QR) != null) {
            AppMainClass.getBus().post(new CodeTokenEvent(data.getStringExtra(BarcodeScanScreen.EXTRA_QR)));
            finish();
        } else if (GenerateTokenScreen.isGoogleExport) {
            finish();
        }
    }
}
