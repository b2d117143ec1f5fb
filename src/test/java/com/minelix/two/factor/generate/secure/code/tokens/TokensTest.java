/*
 * Drives token jobs from the main screen's Home tab. Before each test openMainScreen builds a
 * fresh GenerateTokenScreen, lays it out, and finds the Home fragment by its tag "f0" and its
 * token RecyclerView. Tokens arrive either through the add-manual screen or as a CodeTokenEvent
 * posted on the app bus, after which layout re-measures the screen so rows exist; stored reads the
 * saved tokens back through the content provider in sortOrder. Expected codes come from reference,
 * an HMAC computation of its own, so the app's codes are checked against that computation rather
 * than against its own output.
 */
package com.minelix.two.factor.generate.secure.code.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.DragDropItemCallback;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.ProviderToken;
import com.minelix.two.factor.generate.secure.code.mainScreen.AddManualTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.TokenQrDisplayScreen;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.CupboardFactory;

/** Issue "tokens": every job driven from the main screen's Home tab. */
@RunWith(RobolectricTestRunner.class)
public class TokensTest {
    /**
     * reference hashes the raw key matching this secret, so codes for it can be computed without
     * TokenClass.
     */
    static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"; // "12345678901234567890"
    private final Context context = RuntimeEnvironment.getApplication();
    private GenerateTokenScreen main;
    private HomeFragment home;
    private RecyclerView list;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        layout();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        assertNotNull(home);
        list = home.getView().findViewById(R.id.recycler_token_item);
    }

    // ---- helpers ----

    private void idle() {
        // Ten rounds of draining the main looper with 20 ms of real sleep between them, so work
        // from background threads can post back; unlike StartApp.idle it never moves the simulated
        // clock.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void layout() {
        layout(main);
    }

    /**
     * A 1080 by 2400 layout makes the pager and list create their views; idling before and after
     * flushes pending updates.
     */
    private void layout(Activity screen) {
        idle();
        View root = screen.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        idle();
    }

    private List<TokenClass> stored() {
        // Ordered by sortOrder ascending, so list indexes follow the order the rows are shown in.
        return CupboardFactory.cupboard().withContext(context).query(ProviderToken.GENERATE_TOKEN_URI, TokenClass.class)
                .orderBy("sortOrder ASC").list();
    }

    private void post(String uri) {
        // Posting the event is the path a scanned URI takes into Home; the layout lets the adapter
        // rebind.
        AppMainClass.getBus().post(new CodeTokenEvent(uri));
        layout();
    }

    private View row(int position) {
        layout();
        // the Home tab leaves the list a small part of the screen: give it room for every row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A missing row fails with its position instead of a null pointer later.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String text(Activity screen, int id) {
        return text(screen.findViewById(android.R.id.content), id);
    }

    private List<String> shownNames() {
        layout();
        List<String> names = new ArrayList<>();
        // Reads the label of every adapter row, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(i), R.id.tvName));
        }
        return names;
    }

    private Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Unlike StartApp.open, the type is given and the screen is built straight from the
        // intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private AddManualTokenScreen openAddManual() {
        // The floating button opens the add options; Add Manual then starts the entry screen.
        home.getView().findViewById(R.id.fbAddManual).performClick();
        home.getView().findViewById(R.id.llAddManual).performClick();
        return (AddManualTokenScreen) next(main, AddManualTokenScreen.class);
    }

    private void fill(Activity screen, String website, String user, String secret, String interval) {
        ((EditText) screen.findViewById(R.id.etWebsiteName)).setText(website);
        ((EditText) screen.findViewById(R.id.etUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.etSecretKey)).setText(secret);
        ((EditText) screen.findViewById(R.id.etTokenRefreshTime)).setText(interval);
        // Save runs validation; on success the screen finishes and the token is stored.
        screen.findViewById(R.id.imgSaveToken).performClick();
    }

    /** Picks an item of the row's popup menu (layout view_popup_menu). */
    private void menu(int position, int item) {
        row(position).findViewById(R.id.ivMoreToken).performClick();
        // The row's menu is the latest popup window; the QR item's presence shows it is the token
        // menu before an item is run by id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NavigationView nav = popup.getContentView().findViewById(R.id.navigation_view);
        assertNotNull(nav.getMenu().findItem(R.id.token_qr_code));
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Own RFC 4226 reference: HMAC of the 8-byte counter, dynamic truncation. */
    static String reference(String algo, long counter, int digits) throws Exception {
        // The algorithm name becomes the JCA name, for example HmacSHA256.
        Mac mac = Mac.getInstance("Hmac" + algo);
        byte[] key = "12345678901234567890".getBytes("US-ASCII");
        mac.init(new SecretKeySpec(key, "Hmac" + algo));
        // ByteBuffer is big-endian, so the counter is hashed as eight big-endian bytes.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        // The offset is the low four bits of the last byte, 0 to 15; for a 20-byte SHA1 hash o + 3
        // is at most 18.
        int o = h[h.length - 1] & 15;
        // Masking the top bit with 0x7f keeps the 31-bit value non-negative.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        // digits 6 takes bin modulo 1000000 and pads with "%06d".
        return String.format("%0" + digits + "d", bin % (int) Math.pow(10, digits));
    }

    // ---- jobs ----

    @Test
    public void addByHandShowsRfc6238CodeForTheClock() throws Exception {
        // Integer division gives the counters: 59 / 30 = 1 and 1111111109 / 30 = 37037036.
        assertEquals("94287082", reference("SHA1", 59 / 30, 8)); // RFC 6238 table
        assertEquals("07081804", reference("SHA1", 1111111109L / 30, 8));

        AddManualTokenScreen add = openAddManual();
        // The time step is read before and after the save because it can change in between; the
        // shown code must match one of them.
        long before = System.currentTimeMillis() / 30000;
        fill(add, "RFC Site", "alice", RFC_SECRET, "30");
        assertTrue(add.isFinishing());
        layout();
        assertEquals(context.getString(R.string.token_added), ShadowToast.getTextOfLatestToast());
        TokenClass saved = stored().get(0);
        assertEquals("RFC Site", saved.getIssuer());
        assertEquals("alice", saved.getLabel());

        View row = row(0);
        String shown = text(row, R.id.tvTokenCode);
        long after = System.currentTimeMillis() / 30000;
        assertTrue(shown, shown.equals(reference("SHA1", before, 6)) || shown.equals(reference("SHA1", after, 6)));
        // The countdown shown on the row must lie between 1 and 30.
        int secondsLeft = Integer.parseInt(text(row, R.id.tv_timeSec));
        assertTrue(secondsLeft >= 1 && secondsLeft <= 30);

        // 8 digits, as a scanned URI gives them
        before = System.currentTimeMillis() / 30000;
        post("otpauth://totp/RFC8:bob?secret=" + RFC_SECRET + "&algorithm=SHA1&digits=8&period=30");
        shown = text(row(1), R.id.tvTokenCode);
        after = System.currentTimeMillis() / 30000;
        assertTrue(shown, shown.equals(reference("SHA1", before, 8)) || shown.equals(reference("SHA1", after, 8)));
    }

    @Test
    public void badEntriesShowErrorsAndSaveNothing() {
        AddManualTokenScreen add = openAddManual();
        EditText website = add.findViewById(R.id.etWebsiteName);
        EditText secret = add.findViewById(R.id.etSecretKey);
        EditText interval = add.findViewById(R.id.etTokenRefreshTime);
        // Each entry breaks one rule: empty website, empty secret, a 7-character secret, a 20 s
        // interval; the screen stays open and nothing is stored.
        fill(add, "", "u", RFC_SECRET, "30");
        assertNotNull(website.getError());
        fill(add, "Site", "u", "", "30");
        assertEquals("Please Enter Your Secret Key.", secret.getError().toString());
        fill(add, "Site", "u", "ABCDEFG", "30");
        assertEquals("Secret key Must be grater than 8 character.", secret.getError().toString());
        fill(add, "Site", "u", RFC_SECRET, "20");
        assertNotNull(interval.getError());
        assertTrue(!add.isFinishing());
        layout();
        assertEquals(0, stored().size());
    }

    @Test
    public void duplicateAndMalformedUrisGiveTheirToasts() {
        String uri = "otpauth://totp/Git:me?secret=" + RFC_SECRET + "&issuer=Git";
        // The second post of the same URI gives the duplicate toast; the '*' secret and the
        // unknown type give the invalid toast; only the first token is stored.
        post(uri);
        post(uri);
        assertEquals(context.getString(R.string.toast_duplicate), ShadowToast.getTextOfLatestToast());
        post("otpauth://totp/Bad:me?secret=not*base32");
        assertEquals(context.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        post("otpauth://xotp/Bad:me?secret=" + RFC_SECRET);
        assertEquals(context.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void hotpRefreshFollowsRfc4226AndSavesTheCounter() {
        AddManualTokenScreen add = openAddManual();
        ((Spinner) add.findViewById(R.id.spinnerTokenType)).setSelection(1);
        layout(add);
        assertEquals(context.getString(R.string.counter), text(add, R.id.tvTokenRefresh));
        assertEquals("0", text(add, R.id.etTokenRefreshTime));
        fill(add, "RFC4226", "bob", RFC_SECRET, "0");
        assertTrue(add.isFinishing());
        View row = row(0);
        // Counter 0 shows its code; refresh i, counting from 0, shows the code for counter i + 1
        // and stores counter=i+1.
        assertEquals("755224", text(row, R.id.tvTokenCode));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibRefreshToken).getVisibility());
        String[] rfc = {"287082", "359152", "969429"};
        for (int i = 0; i < rfc.length; i++) {
            row(0).findViewById(R.id.ibRefreshToken).performClick();
            assertEquals(rfc[i], text(row(0), R.id.tvTokenCode));
            assertTrue(stored().get(0).toString().contains("counter=" + (i + 1)));
        }
    }

    @Test
    public void aDroppedRowIsNotKeptByItsTicker() throws Exception {
        post("otpauth://totp/Tick:me?secret=" + RFC_SECRET);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made and bound outside the list; if the row's ticker held it strongly,
        // collection would never clear the weak reference.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        WeakReference<RecyclerView.ViewHolder> dropped = new WeakReference<>(holder);
        // Drops the test's own strong reference so only the weak one remains.
        holder = null;
        idle(); // the row's font callbacks
        // Up to 50 collection rounds with 20 ms of real time between them.
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(dropped.get());
    }

    @Test
    public void copyPutsTheCodeOnTheClipboard() throws Exception {
        post("otpauth://hotp/Copy:me?secret=" + RFC_SECRET + "&counter=1");
        // The copy icon of a HOTP row at counter 1 puts its code on the clipboard and shows a
        // toast.
        row(0).findViewById(R.id.ivCopyToken).performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("287082", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Token Copied.", ShadowToast.getTextOfLatestToast());

        post("otpauth://totp/Copy:totp?secret=" + RFC_SECRET);
        // Index 1 is the second token posted.
        TokenClass totp = stored().get(1);
        row(1).findViewById(R.id.llItem).performClick();
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // the current code, or the next one when under 4 s are left
        assertTrue(copied.equals(totp.getCode()) || copied.equals(totp.getNextCode()));
    }

    @Test
    public void qrMenuShowsARealQrOfTheUriWithCopyAndShare() throws Exception {
        post("otpauth://totp/Qr:me?secret=" + RFC_SECRET + "&issuer=Qr&icon=imageicon_google");
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // Both overloads are set so the device counts as secure however the app asks.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(context.getUserId(), true);
        menu(0, R.id.token_qr_code);
        // a secured device asks for the credential first
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertTrue(prompt.getAction(), prompt.getAction().startsWith(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL));
        // Returning RESULT_OK as the credential result lets the app go on to the QR screen.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        idle();
        TokenQrDisplayScreen qr = (TokenQrDisplayScreen) next(main, TokenQrDisplayScreen.class);
        String uri = ((TextView) qr.findViewById(R.id.tvBarcodeUri)).getText().toString();
        // The shown URI adds algorithm, digits and period explicitly and leaves out the icon
        // parameter.
        assertEquals("otpauth://totp/Qr:me?secret=" + RFC_SECRET + "&issuer=Qr&algorithm=SHA1&digits=6&period=30", uri);

        // The bitmap is decoded with ZXing so the image itself, not just the text, must encode
        // exactly this URI.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(uri, new QRCodeReader().decode(binary).getText());

        qr.findViewById(R.id.rlCopyBarcode).performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uri, cm.getPrimaryClip().getItemAt(0).getText().toString());
        qr.findViewById(R.id.ivShareBarcode).performClick();
        // Share starts a chooser whose wrapped intent carries the URI as EXTRA_TEXT.
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // opened without a token: copy and share do nothing
        TokenQrDisplayScreen empty = Robolectric.buildActivity(TokenQrDisplayScreen.class).setup().get();
        empty.findViewById(R.id.rlCopyBarcode).performClick();
        empty.findViewById(R.id.ivShareBarcode).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals(uri, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editUpdatesTheSameRow() {
        post("otpauth://totp/Orchard%20Bank:me?secret=" + RFC_SECRET + "&issuer=Orchard%20Bank");
        // The database id is kept to prove the edit updates the row in place rather than adding
        // one.
        long id = stored().get(0).getDatabaseId();
        menu(0, R.id.token_edit);
        AddManualTokenScreen edit = (AddManualTokenScreen) next(main, AddManualTokenScreen.class);
        assertEquals("Orchard Bank", ((EditText) edit.findViewById(R.id.etWebsiteName)).getText().toString());
        // The secret can't be changed while editing.
        assertTrue(!edit.findViewById(R.id.etSecretKey).isEnabled());
        ((EditText) edit.findViewById(R.id.etWebsiteName)).setText("Orchard Credit Union");
        ((EditText) edit.findViewById(R.id.etUserName)).setText("you");
        edit.findViewById(R.id.imgSaveToken).performClick();
        layout();
        List<TokenClass> tokens = stored();
        assertEquals(1, tokens.size());
        assertEquals(id, (long) tokens.get(0).getDatabaseId());
        assertEquals("Orchard Credit Union", tokens.get(0).getIssuer());
        // the path issuer stays as it came in, the issuer parameter takes the new name
        assertTrue(tokens.get(0).toString(), tokens.get(0).toString().startsWith("otpauth://totp/Orchard%20Bank:you?"));
        assertTrue(tokens.get(0).toString().contains("&issuer=Orchard%20Credit%20Union"));
        View row = row(0);
        // The row shows the new label, the issuer, and the issuer followed by a colon.
        assertEquals("you", text(row, R.id.tvName));
        assertEquals("Orchard Credit Union", text(row, R.id.tvIssue));
        assertEquals("Orchard Credit Union:", text(row, R.id.tvIssuerExt));
        // Reopening the edit screen shows the new name, so it reads the stored issuer parameter.
        menu(0, R.id.token_edit);
        edit = (AddManualTokenScreen) next(main, AddManualTokenScreen.class);
        assertEquals("Orchard Credit Union", ((EditText) edit.findViewById(R.id.etWebsiteName)).getText().toString());
    }

    @Test
    public void editKeepsTypeCounterDigitsPeriodAndAlgorithm() throws Exception {
        // Two tokens with non-default settings are saved through the edit screen unchanged; every
        // setting must survive the save.
        post("otpauth://hotp/Bank:me?secret=" + RFC_SECRET + "&issuer=Bank&algorithm=SHA256&digits=8&counter=5&icon=imageicon_google");
        post("otpauth://totp/Mail:me?secret=" + RFC_SECRET + "&issuer=Mail&algorithm=SHA512&period=60");
        menu(0, R.id.token_edit);
        AddManualTokenScreen edit = (AddManualTokenScreen) next(main, AddManualTokenScreen.class);
        layout(edit);
        // For HOTP the field shows the counter, 5; for TOTP below it shows the period, 60.
        assertEquals("5", text(edit, R.id.etTokenRefreshTime));
        edit.findViewById(R.id.imgSaveToken).performClick();
        layout();
        TokenClass hotp = stored().get(0);
        assertEquals(MainTokenEnumType.HOTP, hotp.getType());
        assertEquals(reference("SHA256", 5, 8), hotp.getCode());
        assertEquals("imageicon_google", hotp.getStrIcon());

        menu(1, R.id.token_edit);
        edit = (AddManualTokenScreen) next(main, AddManualTokenScreen.class);
        layout(edit);
        assertEquals("60", text(edit, R.id.etTokenRefreshTime));
        edit.findViewById(R.id.imgSaveToken).performClick();
        layout();
        TokenClass totp = stored().get(1);
        assertEquals(60, totp.getIntervalSec());
        // Upper-cased because the stored case of the algorithm is not what is checked.
        assertEquals("SHA512", totp.getAlgorithm().toUpperCase());
    }

    @Test
    public void deleteAsksThenRemoves() {
        post("otpauth://totp/Del:me?secret=" + RFC_SECRET);
        // Delete asks first: No keeps the token, Yes removes it and the empty view returns.
        menu(0, R.id.token_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.do_you_really), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.linNo).performClick();
        assertEquals(1, stored().size());
        menu(0, R.id.token_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        layout();
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.llNoTokenItem).getVisibility());
    }

    @Test
    public void searchFiltersByLabelAndIssuers() {
        post("otpauth://totp/GitHub:anna?secret=" + RFC_SECRET + "&issuer=GitHub");
        post("otpauth://totp/Mail:bert?secret=" + RFC_SECRET + "&issuer=Mail");
        post("otpauth://totp/carl?secret=" + RFC_SECRET);
        SearchView search = home.getView().findViewById(R.id.search_text);
        // Matching ignores case and covers issuers as well as labels: "git" finds GitHub's row,
        // "CARL" the row without issuer; an empty query shows all three.
        search.setQuery("git", false);
        assertEquals(List.of("anna"), shownNames());
        search.setQuery("CARL", false);
        assertEquals(List.of("carl"), shownNames());
        search.setQuery("", false);
        assertEquals(3, shownNames().size());
    }

    @Test
    public void dragReordersAndTheOrderPersists() {
        for (String n : new String[]{"a", "b", "c"}) {
            post("otpauth://totp/" + n + "?secret=" + RFC_SECRET);
        }
        assertEquals(List.of("a", "b", "c"), shownNames());
        // ItemTouchHelper attaches as an item decoration, so exactly one must be among the list's
        // decorations.
        int helpers = 0;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            helpers += list.getItemDecorationAt(i) instanceof ItemTouchHelper ? 1 : 0;
        }
        assertEquals(1, helpers);
        // A separate callback drives the drag directly: select row a, move it to 1 then to 2, and
        // clearView ends the drag, giving b, c, a.
        DragDropItemCallback drag = new DragDropItemCallback(home);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, first);
        layout();
        assertEquals(List.of("b", "c", "a"), shownNames());

        // a new screen reads the stored order
        main = Robolectric.buildActivity(GenerateTokenScreen.class).setup().get();
        layout();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        list = home.getView().findViewById(R.id.recycler_token_item);
        post("otpauth://totp/d?secret=" + RFC_SECRET);
        assertEquals(List.of("b", "c", "a", "d"), shownNames());
    }

    @Test
    public void swipeHidesAndTheMainScreenShowsHiddenAgain() {
        post("otpauth://totp/keep?secret=" + RFC_SECRET);
        post("otpauth://totp/hide?secret=" + RFC_SECRET);
        // Swiping row 1 to the end hides it; the stored token is flagged hidden until the main
        // screen toggles hidden items on.
        new DragDropItemCallback(home).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        layout();
        assertEquals(List.of("keep"), shownNames());
        assertTrue(stored().get(1).isHidden());

        main.onToggleHiddenItems(true);
        layout();
        assertEquals(List.of("keep", "hide"), shownNames());
    }

    @Test
    public void pickedIconShowsOnTheRow() throws Exception {
        AddManualTokenScreen add = openAddManual();
        add.findViewById(R.id.layoutIcon).performClick();
        // One looper pass runs the transaction that shows the picker tagged "IconImage".
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = add.getSupportFragmentManager().findFragmentByTag("IconImage");
        View view = picker.getView();
        RecyclerView grid = view.findViewById(R.id.rv_image_icon);
        // the icons load on a background thread and reach the grid on the main thread, at once
        Thread.sleep(2000);
        // After two seconds of real time without idling the grid is still empty, since the loaded
        // icons reach it only through the main looper.
        assertEquals(0, grid.getAdapter().getItemCount());
        // Idles up to 100 rounds until the full list has arrived.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 1273; i++) {
            idle();
        }
        assertEquals(1273, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildCount() > 0);
        ((EditText) view.findViewById(R.id.search_text)).setText("github");
        // Typing "github" narrows the grid to between 1 and 9 icons.
        assertTrue(grid.getAdapter().getItemCount() >= 1 && grid.getAdapter().getItemCount() < 10);
        // Laid out so the first grid row exists before it is tapped.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_all).performClick();
        idle();
        // Tapping an icon closes the picker and sets the chosen drawable on the entry screen.
        assertTrue(picker.isRemoving() || !picker.isAdded());
        assertEquals(R.drawable.imageicon_github,
                shadowOf(((ImageView) add.findViewById(R.id.service_image)).getDrawable()).getCreatedFromResId());

        fill(add, "GitHub", "me", RFC_SECRET, "30");
        layout();
        // The stored token keeps the icon name, and its row shows the same drawable resource.
        assertEquals("imageicon_github", stored().get(0).getStrIcon());
        assertEquals(R.drawable.imageicon_github,
                shadowOf(((ImageView) row(0).findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }
}
