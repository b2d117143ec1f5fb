/*
 * Tests the ways tokens reach the main screen: a camera scan of an otpauth URI or of a Google
 * export, scans of other text, a gallery image with or without a QR code, the settings how-to
 * screen, and the parsing of malformed exports. setUp builds a fresh main screen for each test.
 * Most tests then build each started activity from the intent it was started with and hand its
 * result back through receiveResult. Stored tokens are read back through the app's token content
 * provider. Expected codes come from the local totp helper. The inputs are made here: QR bitmaps
 * drawn with zxing, PNG files served by the Images provider under the media store authority, and
 * export payloads written with protobuf's CodedOutputStream.
 */
package com.minelix.two.factor.generate.secure.code.scan;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.protobuf.CodedOutputStream;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.dbClass.ProviderToken;
import com.minelix.two.factor.generate.secure.code.googleImport.EncodingException;
import com.minelix.two.factor.generate.secure.code.googleImport.GoogleAuthInfo;
import com.minelix.two.factor.generate.secure.code.mainScreen.BarcodeScanScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GalleryScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GoogleExportScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The scan issue's jobs, driven from the main screen: camera scan, gallery QR, Google export. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /** RFC 4226/6238 test key "12345678901234567890". */
    private static final byte[] KEY = "12345678901234567890".getBytes();
    /**
     * A TOTP URI with label alice and issuer Example. The tests expect its token's code to equal
     * totp(KEY, "HmacSHA1", 6), so its secret must carry KEY.
     */
    private static final String OTPAUTH = "otpauth://totp/Example:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example";

    /**
     * The controller is kept so tests can pause and resume the main screen around an import; main
     * is the activity it built.
     */
    private ActivityController<GenerateTokenScreen> mainController;
    private GenerateTokenScreen main;

    /**
     * Auto backup is switched off, and the static isGoogleExport flag is reset to false because
     * static state is not rebuilt with the activity. Camera and media permissions are granted so
     * the add menu starts its screens without asking; galleryAsksForMediaPermissionFirst takes the
     * media permission back.
     */
    @Before
    public void setUp() {
        SharePrefUtil.getInstance().putBoolean("isSwitchAutoBackupKey", false);
        GenerateTokenScreen.isGoogleExport = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        mainController = Robolectric.buildActivity(GenerateTokenScreen.class).setup();
        main = mainController.get();
        idle();
    }

    @Test
    public void cameraScanOfOtpauthAddsToken() {
        ShadowActivity.IntentForResult request = openFromAddMenu(R.id.llScanQR);
        BarcodeScanScreen scan = Robolectric.buildActivity(BarcodeScanScreen.class, request.intent).setup().get();
        // Only the scanned text matters here. The scan screen must finish with RESULT_OK and
        // return the text unchanged under EXTRA_QR; the main screen, not the scanner, then parses
        // it.
        scan.handleResult(scanned(OTPAUTH));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(OTPAUTH, shadowOf(scan).getResultIntent().getStringExtra(BarcodeScanScreen.EXTRA_QR));
        // Delivering the result with the original request intent routes it to the main screen's
        // result handling, which adds the token.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();

        List<TokenClass> tokens = tokens();
        assertEquals(1, tokens.size());
        // The label is the part of the URI's name after the issuer prefix, and the code must match
        // one computed here for the current 30 s step.
        assertEquals("alice", tokens.get(0).getLabel());
        assertEquals(totp(KEY, "HmacSHA1", 6), tokens.get(0).getCode());
    }

    @Test
    public void cameraScanOfGoogleExportAddsBothAccountsAndRatesOnce() throws IOException {
        ShadowActivity.IntentForResult request = openFromAddMenu(R.id.llScanQR);
        BarcodeScanScreen scan = Robolectric.buildActivity(BarcodeScanScreen.class, request.intent).setup().get();
        // The main screen is paused, as it is while the scanner is in front. For an export, the
        // scan screen imports the accounts itself, so no result is delivered to the main screen.
        mainController.pause();
        // Account 1: TOTP, SHA256, 8 digits. Account 2: HOTP, SHA1, 6 digits, counter 1.
        String export = exportUri(account(KEY, "Bank:bob", "Bank", 2, 2, 2, 0), account(KEY, "mail", "Mail", 1, 1, 1, 1));
        // Both accounts from the export go into one QR text.
        scan.handleResult(scanned(export));
        assertTrue(scan.isFinishing());
        idle();

        List<TokenClass> tokens = tokens();
        assertEquals(2, tokens.size());
        // The test does not depend on row order; it picks the bank token by its label, and mail is
        // the other one.
        TokenClass bank = tokens.get(0).getLabel().equals("bob") ? tokens.get(0) : tokens.get(1);
        TokenClass mail = bank == tokens.get(0) ? tokens.get(1) : tokens.get(0);
        assertEquals("Bank", bank.getIssuer());
        assertEquals(totp(KEY, "HmacSHA256", 8), bank.getCode());
        assertEquals("mail", mail.getLabel());
        // The HOTP code depends on the counter rather than the clock, so it is compared with a
        // fixed string.
        assertEquals("287082", mail.getCode());
        // No rating prompt while the import runs; Home runs its check once on return.
        assertNull(ShadowDialog.getLatestDialog());
        // Resuming the main screen must show the rating dialog once and clear isGoogleExport.
        mainController.resume();
        idle();
        Dialog like = ShadowDialog.getLatestDialog();
        assertNotNull(like);
        assertTrue(like.isShowing());
        assertNotNull(like.findViewById(R.id.lin_yes));
        assertFalse(GenerateTokenScreen.isGoogleExport);
    }

    @Test
    public void cameraScanOfOtherTextShowsInvalidDialogWithWorkingRows() {
        // Built without an intent, since only the scanner's handling of text that is not a token
        // is tested.
        BarcodeScanScreen scan = Robolectric.buildActivity(BarcodeScanScreen.class).setup().get();
        scan.handleResult(scanned("https://example.com/login"));
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        assertFalse(scan.isFinishing());

        // The guide row closes the dialog and opens TwoFactorAuthSocialScreen; the scanner stays
        // open.
        invalid.findViewById(R.id.ll_fguide).performClick();
        assertFalse(invalid.isShowing());
        assertEquals(TwoFactorAuthSocialScreen.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        // A second invalid scan shows the same dialog object again.
        scan.handleResult(scanned("WIFI:S:home;T:WPA;P:secret;;"));
        assertTrue(invalid.isShowing());
        // The contact row starts a wrapper intent whose inner intent is an ACTION_SEND mail with
        // the support address as its first recipient. No token may have been stored by any of
        // these scans.
        invalid.findViewById(R.id.ll_contactUs).performClick();
        Intent mail = shadowOf(scan).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(tokens().isEmpty());
    }

    @Test
    public void galleryImageWithQrAddsToken() throws IOException {
        // The static file must be set before the provider is queried; the provider serves this one
        // PNG for any image.
        Images.file = png(qr(OTPAUTH));
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        addsTokenFromGallery(openFromAddMenu(R.id.llGallery));
    }

    /** First use: the gallery waits for the media permission, then its code comes back the same way. */
    @Test
    public void galleryAsksForMediaPermissionFirst() throws IOException {
        // The media permission is denied first, so the gallery row asks for it instead of opening
        // the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Images.file = png(qr(OTPAUTH));
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.fbAddManual).performClick();
        main.findViewById(R.id.llGallery).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, ask.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Granting the permission and reporting the result with the same request code lets the
        // main screen go on and start the gallery for a result.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        addsTokenFromGallery(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Shared by both gallery tests, whether the gallery was started at once or after the
     * permission result.
     */
    private void addsTokenFromGallery(ShadowActivity.IntentForResult request) {
        assertEquals(GalleryScreen.class.getName(), request.intent.getComponent().getClassName());
        GalleryScreen gallery = Robolectric.buildActivity(GalleryScreen.class, request.intent).setup().get();
        // The provider reports one image, so the empty state is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.relNoImage).getVisibility());

        pick(gallery, 0);
        assertTrue(gallery.isFinishing());
        // The gallery returns the decoded text under the same EXTRA_QR key that the scanner uses,
        // so the main screen handles both alike.
        assertEquals(OTPAUTH, shadowOf(gallery).getResultIntent().getStringExtra(BarcodeScanScreen.EXTRA_QR));
        shadowOf(main).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();

        assertEquals(1, tokens().size());
        assertEquals(totp(KEY, "HmacSHA1", 6), tokens().get(0).getCode());
    }

    @Test
    public void galleryImageWithoutCodeShowsInvalidDialog() throws IOException {
        // A plain white 200 by 200 image holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        Images.file = png(blank);
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        GalleryScreen gallery = Robolectric.buildActivity(GalleryScreen.class).setup().get();

        pick(gallery, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An image without a code shows a dialog and keeps the gallery open; its OK button closes
        // the dialog.
        assertFalse(gallery.isFinishing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void galleryWithoutImagesShowsEmptyState() {
        // No Images provider is registered in this test, and the gallery is expected to show its
        // empty state instead of the list.
        GalleryScreen gallery = Robolectric.buildActivity(GalleryScreen.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.relNoImage).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.rvGallery).getVisibility());
    }

    @Test
    public void settingsHowToScreenStartsScanAndAddsToken() {
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        idle();
        main.findViewById(R.id.rlHowToImportGoogleQr).performClick();
        Intent howTo = shadowOf(main).getNextStartedActivity();
        GoogleExportScreen screen = Robolectric.buildActivity(GoogleExportScreen.class, howTo).setup().get();

        screen.findViewById(R.id.llScanQR).performClick();
        Intent scanIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScanScreen.class.getName(), scanIntent.getComponent().getClassName());
        // The scanner's reply is built by hand with the same EXTRA_QR key. The how-to screen must
        // add the token itself and then finish.
        shadowOf(screen).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra(BarcodeScanScreen.EXTRA_QR, OTPAUTH));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(1, tokens().size());
    }

    @Test
    public void malformedExportsThrowAndAddNothing() throws IOException {
        // Each URI must be rejected: no data parameter, a host other than offline, data that is
        // not Base64, a raw byte sequence that is not a built payload, an account with an empty
        // secret, and an account with an unknown algorithm.
        String[] bad = {
                "otpauth-migration://offline",
                "otpauth-migration://online?data=" + Uri.encode(payload(account(KEY, "a", "", 1, 1, 2, 0))),
                "otpauth-migration://offline?data=%%%%",
                "otpauth-migration://offline?data=" + Uri.encode(Base64.encodeToString(new byte[]{0x0a, 0x40, 0x01}, Base64.NO_WRAP)),
                // an account without a secret, and one with an unknown algorithm
                "otpauth-migration://offline?data=" + Uri.encode(payload(account(new byte[0], "a", "", 1, 1, 2, 0))),
                "otpauth-migration://offline?data=" + Uri.encode(payload(account(KEY, "a", "", 9, 1, 2, 0))),
        };
        // parseExportUri is called directly, so failures surface as EncodingException and never
        // reach the database; the check after the loop confirms that nothing was stored.
        for (String uri : bad) {
            try {
                GoogleAuthInfo.parseExportUri(uri);
                fail("accepted " + uri);
            } catch (EncodingException expected) {
                // malformed
            }
        }
        idle();
        assertTrue(tokens().isEmpty());
    }

    // --- helpers ---

    /** Opens the add menu on Home and taps one of its rows; returns what it started for a result. */
    private ShadowActivity.IntentForResult openFromAddMenu(int rowId) {
        // The add button opens the menu, whose rows exist only after it is shown, and each row
        // starts its screen for a result.
        main.findViewById(R.id.fbAddManual).performClick();
        main.findViewById(rowId).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        return request;
    }

    /**
     * Exact measure specs and a layout at a fixed size make the RecyclerView bind its rows;
     * without them, findViewHolderForAdapterPosition finds nothing to click.
     */
    private static void pick(GalleryScreen gallery, int position) {
        RecyclerView list = gallery.findViewById(R.id.rvGallery);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private List<TokenClass> tokens() {
        // Reads every row behind the app's token URI through main's content resolver and maps each
        // row to a TokenClass with cupboard.
        Cursor cursor = cupboard().withContext(main).query(ProviderToken.GENERATE_TOKEN_URI, TokenClass.class).getCursor();
        return cupboard().withCursor(cursor).list(TokenClass.class);
    }

    private static BarcodeResult scanned(String text) {
        // Only the text and the QR format are filled in; the result points, raw bytes and source
        // image are null.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One OtpParameters message of the export. */
    private static byte[] account(byte[] secret, String name, String issuer, int algorithm, int digits, int type, long counter) throws IOException {
        // Field numbers 1 to 7 hold, in order, secret, name, issuer, algorithm, digits, type and
        // counter. The enum values follow the mapping in the comment inside the Google export
        // test, for example algorithm 2 with digits 2 and type 2 for TOTP with SHA256 and 8
        // digits.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeByteArray(1, secret);
        out.writeString(2, name);
        out.writeString(3, issuer);
        out.writeEnum(4, algorithm);
        out.writeEnum(5, digits);
        out.writeEnum(6, type);
        out.writeInt64(7, counter);
        // CodedOutputStream buffers its output, so without this flush the byte array could be
        // empty or cut short.
        out.flush();
        return bytes.toByteArray();
    }

    /** Base64 of a MigrationPayload holding the accounts, then version 1 and batch size 1. */
    private static String payload(byte[]... accounts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Each account is written as its own length-delimited field 1, so a payload can hold any
        // number of accounts.
        for (byte[] account : accounts) {
            out.writeByteArray(1, account);
        }
        out.writeInt32(2, 1);
        out.writeInt32(3, 1);
        out.flush();
        // NO_WRAP keeps line breaks out of the Base64 text; exportUri then percent-escapes it, so
        // characters such as plus signs and slashes survive in the query.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static String exportUri(byte[]... accounts) throws IOException {
        return "otpauth-migration://offline?data=" + Uri.encode(payload(accounts));
    }

    /** RFC 6238 code of this 30 s step, computed here independently of the app. */
    private static String totp(byte[] key, String hmac, int digits) {
        try {
            Mac mac = Mac.getInstance(hmac);
            mac.init(new SecretKeySpec(key, hmac));
            // The counter is the count of whole 30 s periods since the epoch, written as 8
            // big-endian bytes. A test that crosses a period boundary between the app's code and
            // this one would compare codes from different steps.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
            // Dynamic truncation: the low 4 bits of the last hash byte give an offset from 0 to
            // 15. Four bytes are read from there, and the sign bit is masked off. With a 20-byte
            // SHA1 hash, the last read ends at byte 18 at most.
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            // The value is reduced modulo 10 to the power digits and zero-padded. For example,
            // with 6 digits a value of 1234567890 gives 567890, and 1001234 gives 001234.
            return String.format(Locale.US, "%0" + digits + "d", binary % (int) Math.pow(10, digits));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Bitmap qr(String text) {
        try {
            // Encodes the text as a 300 by 300 module matrix, then paints set modules black and
            // the rest white; get(x, y) takes the column first, which matches setPixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static File png(Bitmap bitmap) throws IOException {
        // A temporary PNG deleted when the JVM exits. The quality of 100 does not matter for PNG,
        // which is lossless, so the QR pixels decode as drawn.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's image store, holding one image file. */
    public static class Images extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so tests hand it the
         * image through this field before registering it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its URI or selection, returns one row with _ID 1, so the
            // gallery always lists exactly one image.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{1L});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any URI opens the same file read-only, so the image with _ID 1 resolves to the PNG
            // the test wrote.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The gallery only reads, so the writing methods store nothing and report no changed rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
