/*
 * Shows one token as a QR code and as text, and lets the user copy that text or share it. The
 * token arrives as a parcelable under the "qr_token" extra. Its URI string is encoded into a
 * square bitmap that is three quarters of the screen's smaller side. initFindId must run before
 * initListener because initListener reads the views that initFindId looks up.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.two.factor.generate.secure.code.QrGeneratorClass.QRGEncoder;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.google.zxing.WriterException;

public class TokenQrDisplayScreen extends BaseActivity {
    TextView tvBarcodeUri;
    ImageView ivQRCode;
    ImageView ivBack;
    RelativeLayout ivShareBarcode;
    RelativeLayout rlCopyBarcode;
    /**
     * The URI text that is encoded in the QR code and shown below it.
     */
    String strBarcodeUri;
    Intent intent;
    /**
     * Stays null when the extra is missing, and the copy and share handlers check for that.
     */
    TokenClass token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(TokenQrDisplayScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(TokenQrDisplayScreen.this);
        setContentView(R.layout.token_qr_display_screen);
        AppMainClass.getInstance().LogFirebaseEvent("11", getClass().getSimpleName());
        initFindId();
        initListener();
    }

    private void initListener() {
        intent = getIntent();
        // If the "qr_token" extra is missing or unparcels to null, the image and text stay empty,
        // and the copy and share taps below do nothing.
        if (intent != null && intent.hasExtra("qr_token")) {
            token = intent.getParcelableExtra("qr_token");
            if (token != null) {
                // The copy and share handlers rebuild the text with this same call, so the QR
                // code, the label, the clipboard and the shared text all carry identical content.
                strBarcodeUri = token.toUri(false).toString();

                //find screen size
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                // For example, a 1080 x 2340 screen gives min 1080, then 1080 * 3 / 4 = 810 px.
                // The multiplication comes first so that integer division loses as little as
                // possible.
                int smallerDimension = Math.min(width, height);
                smallerDimension = smallerDimension * 3 / 4;

                // The last argument is the side length computed above, so the code fits the
                // narrower screen axis with a margin.
                QRGEncoder qrgEncoder = new QRGEncoder(strBarcodeUri, null, "TEXT_TYPE", smallerDimension);

                try {
                    Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                    ivQRCode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                tvBarcodeUri.setText(strBarcodeUri);
            }
        }

        rlCopyBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_copyBarcodeClick");
                if (token == null) return;
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // "text" is only the clip's label; the copied content is the token URI.
                ClipData clip = ClipData.newPlainText("text", token.toUri(false).toString());
                clipboard.setPrimaryClip(clip);

                Toast toast = Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        ivShareBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_shareBarcodeClick");
                if (token == null) return;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String stringToShare = token.toUri(false).toString();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);
                // The chooser makes the system show the app picker on every share instead of
                // reusing a default app.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initFindId() {
        // A builder with no detections enabled produces a VM policy with no checks, and this
        // replaces whatever VM policy the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ivBack = findViewById(R.id.ivBack);
        ivQRCode = findViewById(R.id.ivQrCode);
        ivShareBarcode = findViewById(R.id.ivShareBarcode);
        tvBarcodeUri = findViewById(R.id.tvBarcodeUri);
        rlCopyBarcode = findViewById(R.id.rlCopyBarcode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
