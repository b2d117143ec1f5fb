package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

import net.glxn.qrgen.android.QRCode;

import java.io.File;

public class PasswordQrDisplayScreen extends AppCompatActivity {

    ImageView ivPwdQR, ivBack;
    RelativeLayout ivCopyQr;
    TextView tvPwdUri;
    Intent intent;
    TokenClass token;
    RelativeLayout ivShareQr;
    /**
     * Stays null when the intent has neither extra, so copy and share then pass null text.
     */
    String strPwdQrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(PasswordQrDisplayScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.pwd_qr_display_screen);
        AppMainClass.getInstance().LogFirebaseEvent("15", getClass().getSimpleName());
        initFindId();
        initGetData();
        initListener();
    }

    private void initListener() {
        ivCopyQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_copyQRClick");

                // The application context's clipboard service is used, and the copied value is the
                // same string shown in tvPwdUri.
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", strPwdQrCode);
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivShareQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_shareQRClick");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, strPwdQrCode);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

    }

    private void initGetData() {
        intent = getIntent();
        // "qr_token" is checked first, so if both extras are present the token wins.
        if (intent.hasExtra("qr_token")) {
            token = intent.getParcelableExtra("qr_token");
            Uri uri = token.toUri(false);
            strPwdQrCode = uri.toString();
            // QRGen writes the image to a file, and the ImageView loads it back from that file's
            // URI.
            File file = QRCode.from(strPwdQrCode).file();
            ivPwdQR.setImageURI(Uri.fromFile(file));
            tvPwdUri.setText(strPwdQrCode);
        } else if (intent.hasExtra("qr_pass")) {
            strPwdQrCode = intent.getStringExtra("qr_pass");
            File file = QRCode.from(strPwdQrCode).file();
            ivPwdQR.setImageURI(Uri.fromFile(file));
            tvPwdUri.setText(strPwdQrCode);
        }
    }

    private void initFindId() {
        // Empty VM policy so file:// URIs of the generated QR image are allowed
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ivBack = findViewById(R.id.ivBack);
        ivPwdQR = findViewById(R.id.ivPwdQR);
        ivCopyQr = findViewById(R.id.ivCopyQr);
        tvPwdUri = findViewById(R.id.tvPwdUri);
        ivShareQr = findViewById(R.id.ivShareQr);
    }

    @Override
    public void onBackPressed() {
        // Only finishes, without calling the default back handling.
        finish();
    }
}
