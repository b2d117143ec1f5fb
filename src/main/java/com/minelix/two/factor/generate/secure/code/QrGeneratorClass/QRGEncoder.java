/*
 * Turns a text string into a QR code Bitmap. The constructor accepts only the TEXT_TYPE kind and
 * keeps the text and the requested side length. encodeAsBitmap asks zxing's QRCodeWriter for a
 * module matrix with UTF-8 text and a margin of two modules, then paints that matrix pixel by
 * pixel.
 */
package com.minelix.two.factor.generate.secure.code.QrGeneratorClass;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square QR code bitmap with zxing: black modules on white, with a small quiet
 * zone. Only the "TEXT_TYPE" kind is used: the text is encoded as it is.
 */
public class QRGEncoder {
    private final String contents;
    private final int dimension;

    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        if (!"TEXT_TYPE".equals(type)) {
            throw new IllegalArgumentException("Unsupported QR content type: " + type);
        }
        this.contents = data;
        this.dimension = dimension;
    }

    /**
     * Null or empty text returns null without encoding; zxing encoding failures surface as
     * WriterException.
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        // The size is read back from the matrix instead of reusing dimension, because zxing can
        // return a larger matrix when the code needs more room than was requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major fill: pixel (x, y) sits at y * width + x, which matches the stride
                // passed to setPixels.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
