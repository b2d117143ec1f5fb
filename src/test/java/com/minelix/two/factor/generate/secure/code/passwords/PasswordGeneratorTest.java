/*
 * Tests the custom password generator screen, reached from the main screen through the password
 * manager. Four character-kind checkboxes and a length spinner set what is generated; the password
 * shows in a text view with a strength label beside it. The password can then be copied, shown as
 * a QR code on its own screen, or shared. Each test opens a fresh generator, and the helpers idle
 * the main looper after each change so the screen's listeners have run before anything is
 * asserted.
 */
package com.minelix.two.factor.generate.secure.code.passwords;

import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.click;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.idle;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateCustomPwdScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.PasswordQrDisplayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordGeneratorTest {

    /**
     * Goes main screen, Settings tab, password manager, then the generate choice, and returns the
     * generator activity that the last click started.
     */
    private static GenerateCustomPwdScreen openGenerator() {
        return PasswordFlow.fromPasswordScreen(R.id.llGeneratePwd, GenerateCustomPwdScreen.class).get();
    }

    private static String shownPassword(GenerateCustomPwdScreen screen) {
        return ((TextView) screen.findViewById(R.id.tvGeneratedPassword)).getText().toString();
    }

    /**
     * Sets all four boxes in one call, so every test states the whole choice. The idle lets the
     * change listeners run; everyChosenKindAppearsAndStrengthRises reads the password without
     * clicking generate, so it relies on these changes regenerating it.
     */
    private static void check(GenerateCustomPwdScreen screen, boolean upper, boolean lower, boolean number, boolean special) {
        ((CheckBox) screen.findViewById(R.id.cbUpperCase)).setChecked(upper);
        ((CheckBox) screen.findViewById(R.id.cbLowercase)).setChecked(lower);
        ((CheckBox) screen.findViewById(R.id.cbNumber)).setChecked(number);
        ((CheckBox) screen.findViewById(R.id.cbSpecialChar)).setChecked(special);
        idle();
    }

    /**
     * The spinner's items are Integers, and the loop selects the position whose value equals the
     * wanted length; for example, 16 selects whichever position holds 16. If no item matches, the
     * selection stays as it was.
     */
    private static void length(GenerateCustomPwdScreen screen, int length) {
        Spinner spinner = screen.findViewById(R.id.spPwdLength);
        for (int i = 0; i < spinner.getCount(); i++) {
            if ((Integer) spinner.getItemAtPosition(i) == length) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /**
     * Native graphics mode gives the QR bitmap real pixels, which the zxing decode at the end of
     * this test needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sixteenDigitPasswordAndItsQrDecodesBack() throws Exception {
        GenerateCustomPwdScreen screen = openGenerator();
        check(screen, false, false, true, false);
        length(screen, 16);
        click(screen, R.id.rlGeneratePwd);
        String password = shownPassword(screen);
        // Only the number box is checked, so the whole password must be exactly 16 digits; the
        // password itself is the assertion message if it fails.
        assertTrue(password, password.matches("[0-9]{16}"));
        assertEquals("Medium", ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());

        // The copy icon must put the shown password on the system clipboard.
        click(screen, R.id.ivPwdCopy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(screen, R.id.rlGenerateQr);
        // The QR screen gets the password through the "qr_pass" extra and also shows it as text.
        PasswordQrDisplayScreen qr = open(screen, PasswordQrDisplayScreen.class).get();
        assertEquals(password, qr.getIntent().getStringExtra("qr_pass"));
        assertEquals(password, ((TextView) qr.findViewById(R.id.tvPwdUri)).getText().toString());
        // The clipboard is first set to another value, so the next assertion proves that the QR
        // screen's own copy wrote the password.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", "other"));
        click(qr, R.id.ivCopyQr);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(qr, R.id.ivShareQr);
        // The share click starts a wrapper intent; the inner intent in EXTRA_INTENT carries the
        // password as EXTRA_TEXT.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(password, share.getStringExtra(Intent.EXTRA_TEXT));

        // The bitmap's ARGB pixels are copied into one int array, row by row with stride equal to
        // the width, which RGBLuminanceSource turns into luminance. HybridBinarizer then
        // thresholds it for QRCodeReader, and the decoded text must equal the password.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivPwdQR)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertEquals(password, decoded);
    }

    @Test
    public void everyChosenKindAppearsAndStrengthRises() {
        GenerateCustomPwdScreen screen = openGenerator();
        check(screen, true, true, true, true);
        length(screen, 20);
        String password = shownPassword(screen);
        assertEquals(20, password.length());
        // Each of the four chosen kinds must appear at least once; the last pattern counts any
        // character that is neither a letter nor a digit as special.
        assertTrue(password, password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*") && password.matches(".*[^A-Za-z0-9].*"));
        assertEquals("Very strong", ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());

        // With only lowercase letters and length 6, the password must be six lowercase letters and
        // rated Weak.
        check(screen, false, true, false, false);
        length(screen, 6);
        assertTrue(shownPassword(screen).matches("[a-z]{6}"));
        assertEquals("Weak", ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());
    }

    @Test
    public void noKindChosenSaysSoAndOpensNoQr() {
        // With no kind chosen, the screen shows the no_password_generated message instead of a
        // password and leaves the strength label empty. A QR click then starts nothing and toasts
        // that same message.
        GenerateCustomPwdScreen screen = openGenerator();
        check(screen, false, false, false, false);
        String message = screen.getString(R.string.no_password_generated);
        assertEquals(message, shownPassword(screen));
        assertEquals("", ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());
        click(screen, R.id.rlGenerateQr);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
