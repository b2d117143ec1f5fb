/*
 * Lists the device's external images as content URIs, newest first, in a three-column grid and
 * turns a picked image into QR text. A pick decodes the image twice: first only its bounds, to
 * choose a power-of-two sample size, then its pixels, which go to BarcodeScanScreen.decodeBitmap.
 * imageList is handed to QrGalleryAdapter as is, so a clicked grid position indexes it directly.
 * The dialog built once in initCallDialog is shown again for each failed pick.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.holderAdapter.QrGalleryAdapter;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of the device's images, newest first. A picked image holding a QR code goes back to the
 * caller with its text under BarcodeScanScreen.EXTRA_QR and RESULT_OK. An image without a code
 * shows invalid_qrcode_dialog.
 */
public class GalleryScreen extends BaseActivity {

    RecyclerView rvGallery;
    RelativeLayout relNoImage;
    ImageView ivBack;
    Dialog dialog;
    /**
     * Given to QrGalleryAdapter as is, so grid positions and list indexes match.
     */
    ArrayList<Uri> imageList = new ArrayList<>();
    QrGalleryAdapter qrGalleryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(GalleryScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(GalleryScreen.this);
        setContentView(R.layout.activity_gallery_screen);
        AppMainClass.getInstance().LogFirebaseEvent("7", getClass().getSimpleName());
        // Views are looked up and the dialog is built before loadImages, which toggles relNoImage
        // and rvGallery, and before any pick can show the dialog.
        initFindId();
        initCallDialog();
        loadImages();
    }

    private void initFindId() {
        rvGallery = findViewById(R.id.rvGallery);
        relNoImage = findViewById(R.id.relNoImage);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());
        rvGallery.setLayoutManager(new GridLayoutManager(GalleryScreen.this, 3));
    }

    private void initCallDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.invalid_qrcode_dialog);
        // A transparent window background leaves only the layout's own drawing visible; cancelable
        // lets back close it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        RelativeLayout btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Lists image content URIs from MediaStore. A missing provider or a refused permission leaves
     * the list empty, which shows the empty state.
     */
    private void loadImages() {
        // Cleared first so a repeated call does not list images twice.
        imageList.clear();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read; try-with-resources closes the cursor even when reading
        // throws.
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    imageList.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageList.isEmpty()) {
            relNoImage.setVisibility(View.VISIBLE);
            rvGallery.setVisibility(View.GONE);
        } else {
            relNoImage.setVisibility(View.GONE);
            rvGallery.setVisibility(View.VISIBLE);
        }
        // The adapter is set even for an empty list, and the click listener reads the same
        // imageList the adapter shows.
        qrGalleryAdapter = new QrGalleryAdapter(GalleryScreen.this, imageList);
        qrGalleryAdapter.setClickListener((view, position) -> {
            // A click from a holder no longer bound reports NO_POSITION, which is not a valid
            // index into imageList.
            if (position != RecyclerView.NO_POSITION) {
                onImagePicked(imageList.get(position));
            }
        });
        rvGallery.setAdapter(qrGalleryAdapter);
    }

    private void onImagePicked(Uri imageUri) {
        String decode = null;
        // Camera photos are read at most about 2048 px a side, which keeps the pixel array small.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels. If the stream
        // can't be read, the sizes are not positive, so the loop below leaves sampleSize at 1.
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int sampleSize = 1;
        // Doubles until the longer side fits: 4000×3000 gives 4000 > 2048, so 2, then 4000/2 =
        // 2000 and the loop stops. Integer division stops 4096 at 2 as well.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 2048) {
            sampleSize *= 2;
        }
        // New options clear inJustDecodeBounds, and a second stream is opened because the first
        // one was consumed.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // decodeStream returns null for data it can't decode; decode then stays null and the
            // dialog shows.
            if (bitmap != null) {
                decode = BarcodeScanScreen.decodeBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decode != null) {
            Intent intent = new Intent();
            intent.putExtra(BarcodeScanScreen.EXTRA_QR, decode);
            // The result is set before finish so the caller receives the text.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The screen stays open so another image can be tried.
            dialog.show();
        }
    }
}
