/*
 * Exercises the import and export screen. Export writes the stored tokens as a JSON array of URI
 * strings into the public Downloads folder; import reads a file chosen through a content picker
 * back into the token table. Export without the lifetime purchase flag opens the purchase screen
 * instead. Outcomes are read from the message of the latest dialog. The tests that check the token
 * table build the main screen first.
 */
package com.minelix.two.factor.generate.secure.code.backup;

import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.ALPHA;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.BETA;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.addToken;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.click;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.tab;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.tokenUris;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.mainScreen.BillingPurchaseScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.ImportExportScreen;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Sets the lifetime purchase preference and grants READ_MEDIA_IMAGES before the activity is
     * built, so both are in place when the screen runs its setup.
     */
    private static ImportExportScreen openPaid() {
        // Test code alone sets the paid flag; the billing stand-in answers unpaid.
        SharePrefUtil.getInstance().putBoolean(AdsMbConst.IS_LIFE_TIME_PURCHASED, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return Robolectric.buildActivity(ImportExportScreen.class).setup().get();
    }

    /** Presses Import and answers the file picker with file. */
    private static void importFile(ImportExportScreen screen, File file) {
        // The Import row must start an ACTION_GET_CONTENT picker; the test replies RESULT_OK with
        // a file URI as the data, which the screen then reads as the chosen file.
        click(screen, R.id.relImportFile);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        BackupFlow.idle();
    }

    /**
     * Expects a dialog with the standard android message view to have been shown; the dialog text
     * is how each import and export result is checked.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void paidExportThenImportIntoEmptiedAppGivesSameTokens() throws Exception {
        GenerateTokenScreen main = BackupFlow.mainScreen();
        HomeFragment home = (HomeFragment) tab(main, 0);
        addToken(ALPHA);
        addToken(BETA);
        ImportExportScreen screen = openPaid();
        // The Downloads folder is created up front and must hold exactly one file after export,
        // which the wait below relies on.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();

        click(screen, R.id.relExportFile);
        // Export finishes on background work; waitFor runs the main looper until the file appears,
        // and one more idle lets the result dialog show.
        waitFor(() -> downloads.listFiles().length == 1);
        BackupFlow.idle();
        File exported = downloads.listFiles()[0];
        // The name must be TokenBackup__, eight digits, an underscore, six digits and .json.
        assertTrue(exported.getName(), exported.getName().matches("TokenBackup__\\d{8}_\\d{6}\\.json"));
        assertEquals("Data export successfully in to download folder", dialogMessage());
        // Each array entry is a token in TokenClass's stored form, so the sorted list is compared
        // with stored(ALPHA, BETA).
        JSONArray json = new JSONArray(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
        List<String> exportedUris = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            exportedUris.add(json.getString(i));
        }
        Collections.sort(exportedUris);
        assertEquals(BackupFlow.stored(ALPHA, BETA), exportedUris);

        // Both tokens are removed through Home so the table is empty and only the import can
        // refill it.
        home.deleteToken(BackupFlow.storedToken(ALPHA));
        home.deleteToken(BackupFlow.storedToken(BETA));
        assertEquals(0, tokenUris().size());
        importFile(screen, exported);
        assertEquals("Data Import Successfully", dialogMessage());
        assertEquals(BackupFlow.stored(ALPHA, BETA), tokenUris());
    }

    @Test
    public void unpaidExportOpensPurchaseScreen() {
        // No paid flag is set here, so export must start BillingPurchaseScreen with
        // isPurchaseSplashInter as the string "false".
        ImportExportScreen screen = Robolectric.buildActivity(ImportExportScreen.class).setup().get();
        click(screen, R.id.relExportFile);
        Intent next = BackupFlow.nextStarted(screen);
        assertEquals(BillingPurchaseScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("false", next.getStringExtra("isPurchaseSplashInter"));
    }

    @Test
    public void badImportFileShowsErrorDialog() throws Exception {
        BackupFlow.mainScreen();
        ImportExportScreen screen = openPaid();
        // A plain text file that is not a JSON array; importing it must show the error dialog and
        // add no tokens.
        File bad = new File(screen.getCacheDir(), "notes.txt");
        Files.write(bad.toPath(), "these are not tokens".getBytes(StandardCharsets.UTF_8));
        importFile(screen, bad);
        assertEquals("Data Import Error", dialogMessage());
        assertEquals(0, tokenUris().size());
    }
}
