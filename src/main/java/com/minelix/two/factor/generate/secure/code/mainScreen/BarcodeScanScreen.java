/*
 * Reads otpauth QR codes from the camera through a DecoratedBarcodeView and routes the text by its
 * first 8 characters. "otpauth:" URIs return to the caller under EXTRA_QR, "otpauth-" exports go
 * to GoogleAuthInfo.parseExportUri, and anything else opens inValidDialog. initScanner starts the
 * scanner from onCreate when camera permission is held and again in every onResume; onPause,
 * onStop and onDestroy pause it. Dismissing inValidDialog calls initScanner again, so scanning
 * resumes after each rejected code. onActivityResult decodes a picked image with ZXing and returns
 * its text the same way.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.googleImport.GoogleAuthInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.IOException;
import java.io.InputStream;

public class BarcodeScanScreen extends BaseActivity {

    private DecoratedBarcodeView decoratedBarcodeView;
    /**
     * Result extra key for the scanned or image-decoded text.
     */
    public static final String EXTRA_QR = "ExtraQr";
    /**
     * dialog reports a picked image with no readable code. inValidDialog reports a camera result
     * that is not an otpauth code and offers the guide screen or a support mail.
     */
    Dialog dialog, inValidDialog;
    ImageView ivBack;
    /**
     * The device's ANDROID_ID, added to the scan_code analytics event; it stays null if the lookup
     * throws.
     */
    private String strID;
    TextView tvGuideReadHere;

    /**
     * Every decoded camera result goes to handleResult through this callback.
     */
    BarcodeCallback barcodeCallback = result -> {
        handleResult(result);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(BarcodeScanScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(BarcodeScanScreen.this);
        setContentView(R.layout.barcode_scan_screen);
        AppMainClass.getInstance().LogFirebaseEvent("8", getClass().getSimpleName());
        initFindId();
        initListener();
        initCallDialog();
        initInValidScanDialog();
    }

    private void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        decoratedBarcodeView = findViewById(R.id.decoratedBarcodeView);
        tvGuideReadHere = findViewById(R.id.tvGuideReadHere);
    }

    private void initListener() {
        try {
            strID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without camera permission, only the request (code 1) is made here; onResume still calls
        // initScanner.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initScanner();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        tvGuideReadHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_readGuideClick");
                startActivity(new Intent(BarcodeScanScreen.this, TwoFactorAuthSocialScreen.class));
            }
        });

        ivBack.setOnClickListener(v -> finish());
    }

    private void initInValidScanDialog() {
        inValidDialog = new Dialog(this);
        inValidDialog.setContentView(R.layout.invalid_scan_qr_dialog);
        inValidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout ll_fguide = inValidDialog.findViewById(R.id.ll_fguide);
        ll_fguide.setOnClickListener(v -> {
            startActivity(new Intent(BarcodeScanScreen.this, TwoFactorAuthSocialScreen.class));
            inValidDialog.dismiss();
        });

        LinearLayout ll_contactUs = inValidDialog.findViewById(R.id.ll_contactUs);
        ll_contactUs.setOnClickListener(v -> {
            sendToContactEmail();
            inValidDialog.dismiss();
        });

        // Any dismissal, by either button or by back, restarts the scanner after a rejected code.
        inValidDialog.setOnDismissListener(dialogInterface -> {
            initScanner();
        });

    }

    /**
     * Registers the callback in continuous mode and then in single mode. In this library the later
     * decodeSingle call sets the mode, so the callback fires for one result, and each later call
     * of this method arms the next one.
     */
    private void initScanner() {
        decoratedBarcodeView.clearFocus();
        decoratedBarcodeView.setStatusText("Place a QR code inside the viewfinder");
        decoratedBarcodeView.decodeContinuous(barcodeCallback);
        decoratedBarcodeView.initializeFromIntent(getIntent());
        decoratedBarcodeView.resume();

        // Losing focus pauses the camera and regaining focus resumes it.
        decoratedBarcodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    decoratedBarcodeView.resume();
                } else {
                    decoratedBarcodeView.pause();
                }
            }
        });
        decoratedBarcodeView.decodeSingle(barcodeCallback);
    }

    public void handleResult(BarcodeResult result) {
        // The result's string form is taken as the scanned text.
        String url = result.toString();
        // Results shorter than 8 characters show the invalid dialog, whose dismissal restarts the
        // scanner.
        if (url.length() < 8) {
            inValidDialog.show();
        } else {
            String startKey = url.substring(0, 8);
            if (startKey.equals("otpauth-")) {
                // The static flag is raised before parsing and lowered on any parse failure, so it
                // stays true only after a parse that did not throw. The parse's return value is
                // not used here.
                GenerateTokenScreen.isGoogleExport = true;
                try {
                    GoogleAuthInfo.parseExportUri(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    GenerateTokenScreen.isGoogleExport = false;
                    inValidDialog.show();
                    return;
                }
                // No result is set on this path, so the caller gets RESULT_CANCELED.
                SharePrefUtil.getInstance().putBoolean("isBackup", false);
                finish();
            } else if (startKey.equals("otpauth:")) {
                String url7Key = url.substring(0, 7);
                if (!url7Key.equals("otpauth")) {
                    inValidDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_QR, url);
                    setResult(Activity.RESULT_OK, intent);
                    SharePrefUtil.getInstance().putBoolean("isBackup", false);
                    finish();
                    // finish does not end this method, so the scan event is still logged, with the
                    // device id.
                    try {
                        AppMainClass.getInstance().clickLogFirebaseEvent("scan_code", getClass().getSimpleName(), "Device Id ==> " + strID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                inValidDialog.show();
            }
        }
    }

    /**
     * Cancelable dialog for image decoding failures; its OK button dismisses it.
     */
    private void initCallDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.invalid_qrcode_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        RelativeLayout btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a chooser for a support mail limited to one mail app package, with the app name as
     * subject and the OS version and phone model in the body; any exception is only logged.
     */
    private void sendToContactEmail() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, "\nWrite your issue here.....\n\n" +
                    "Please do not remove this portion because this will help to identify technical issues." + "\n\n" +
                    "Product Name:  " + getString(R.string.app_name) + "\n\n" + "Application Version:  32" + "\n" +
                    "Operating System Version  : " + "Android " + Build.VERSION.RELEASE + "\n" +
                    "Phone Model : " + Build.MODEL
            );
            i.setType("text/html");
            i.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(i, "Send mail"));
        } catch (Exception e) {
            Log.e("TAG", "sendIssueEmail: " + e.getMessage());
        }
    }

    /**
     * Returns the text of the first code ZXing finds in the bitmap, or null when decoding throws.
     * Pixels are copied row by row into one ARGB array, turned into luminance, binarized with
     * HybridBinarizer and passed to MultiFormatReader, which tries each format it supports.
     */
    static String decodeBitmap(Bitmap bMap) {

        // One int per pixel, so a 1000x800 image needs 800,000 ints.
        int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];

        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        BinaryBitmap binarybitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();

        try {
            Result result = reader.decode(binarybitmap);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 99 only when it carries a data URI. An image that cannot be
        // decoded, holds no code, or cannot be opened or read, shows invalid_qrcode_dialog. The
        // stream is closed after decoding.
        if (requestCode == 99 && data != null && data.getData() != null) {
            Uri dataUri = data.getData();
            try (InputStream inputStream = getContentResolver().openInputStream(dataUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    String decode = decodeBitmap(bitmap);
                    if (decode != null) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_QR, decode);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        dialog.show();
                    }
                } else {
                    dialog.show();
                }
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts scanning each time the screen returns after onPause paused it, for example on
        // coming back from the guide screen.
        initScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the screen is not in front.
        decoratedBarcodeView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decoratedBarcodeView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        decoratedBarcodeView.pause();
    }
}
