/*
 * Drives the main screen through Drive backup and restore end to end under Robolectric. Each test
 * gets a fresh DriveServer in a temp folder and a laid-out GenerateTokenScreen from setUp, then
 * acts through the BackupFlow helpers (select a tab, sign in, click, wait for a toast). It checks
 * the token table, the notes and websites database, the shared preference flags and the screen's
 * views. Drive work reports back by posting to the main looper, so each check after a Drive action
 * first waits for a toast text. tearDown stops the server and deletes its folder, so no backup
 * file carries over to the next test.
 */
package com.minelix.two.factor.generate.secure.code.backup;

import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.ALPHA;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.BETA;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.addToken;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.awaitToast;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.click;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.signIn;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.tab;
import static com.minelix.two.factor.generate.secure.code.backup.BackupFlow.tokenUris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Started before each test and stopped after it; DriveRepository reaches it through the
     * security.drive.url property that startDrive sets.
     */
    private DriveServer drive;
    /**
     * Rebuilt by setUp for every test, already measured and laid out with the Home page showing.
     */
    private GenerateTokenScreen main;

    @Before
    public void setUp() throws Exception {
        // The server starts first, so its URL property is already set before any screen code runs.
        drive = BackupFlow.startDrive();
        main = BackupFlow.mainScreen();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server, clears the URL property and deletes the folder tree deepest entry
        // first, so a backup from one test never shows up in another.
        BackupFlow.stopDrive(drive);
    }

    @Test
    public void backupThenRestoreBringsBackDeletedTokenAndKeepsNewerNote() throws Exception {
        // Home is kept because its deleteToken is used later to remove BETA the way the list does.
        HomeFragment home = (HomeFragment) tab(main, 0);
        addToken(ALPHA);
        addToken(BETA);
        // The unprotected banner shows while no backup is recorded; the end of this test checks it
        // turns GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relUnProtect).getVisibility());
        // Websites are written straight into the notes and websites database; the backup summary
        // counts them as passwords, hence "2 tokens, 2 passwords".
        NoteWebsiteDbService db = new NoteWebsiteDbService(main);
        db.addWebsite(new WebsiteModel(0, "Forum", "ann", "pw1", "forum.example", "talk"));
        db.addWebsite(new WebsiteModel(0, "Shop", "ann", "pw2", "shop.example", "buy"));

        tab(main, 1);
        signIn(main);
        assertEquals("user@example.com", ((TextView) main.findViewById(R.id.txt_sign_id)).getText().toString());
        click(main, R.id.img_backup);
        // The upload ends on background work, so awaitToast keeps running the main looper for up
        // to 15 s until this text appears.
        awaitToast("Backup completed");
        assertEquals("2 tokens, 2 passwords", ((TextView) main.findViewById(R.id.txtTokenCount)).getText().toString());
        assertTrue(SharePrefUtil.getInstance().getBoolean("isBackup"));

        // After the backup, local data drifts from it: BETA and the second listed website are
        // deleted, and a note the backup never held is added.
        home.deleteToken(BackupFlow.storedToken(BETA));
        db.deleteWeb(db.getAllWeb().get(1));
        NoteModel note = new NoteModel();
        note.setTitle("Wifi");
        note.setText("garden router");
        db.addNote(note);
        assertEquals(BackupFlow.stored(ALPHA), tokenUris());

        // The checks below show restore merges rather than replaces: the deleted token and website
        // come back, while the note made after the backup stays as the only note.
        click(main, R.id.img_restore);
        awaitToast("Restore completed");
        assertEquals(BackupFlow.stored(ALPHA, BETA), tokenUris());
        assertEquals(1, db.getAllNotes().size());
        assertEquals("garden router", db.getAllNotes().get(0).getText());
        assertEquals(List.of("Forum", "Shop"), websiteNames(db));
        // a second restore finds every login again and adds none twice
        ShadowToast.reset();
        click(main, R.id.img_restore);
        awaitToast("Restore completed");
        assertEquals(List.of("Forum", "Shop"), websiteNames(db));

        // Home hides its "unprotected" banner once a backup is recorded.
        tab(main, 0);
        assertEquals(View.GONE, main.findViewById(R.id.relUnProtect).getVisibility());
    }

    /**
     * Names are sorted so the check ignores row order; a login added twice would show as a
     * repeated name.
     */
    private static List<String> websiteNames(NoteWebsiteDbService db) {
        List<String> names = new ArrayList<>();
        for (WebsiteModel website : db.getAllWeb()) {
            names.add(website.getStrName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void autoBackupUploadsAfterEachNewToken() throws Exception {
        tab(main, 1);
        signIn(main);
        // Sign-in comes first; performClick toggles the switch on and stores
        // isSwitchAutoBackupKey.
        SwitchCompat autoBackup = main.findViewById(R.id.switchAutoBackup);
        autoBackup.performClick();
        assertTrue(SharePrefUtil.getInstance().getBoolean("isSwitchAutoBackupKey"));

        tab(main, 0);
        addToken(ALPHA);
        awaitToast("Backup completed");
        addToken(BETA);
        awaitToast("Backup completed");
        // Both backups went to one file of the app data folder, now holding both tokens.
        List<com.google.api.services.drive.model.File> files = main.repository.listAppDataFiles();
        assertEquals(1, files.size());
        // The backup is downloaded to the cache and opened read-only; two rows in TokenClass show
        // the second upload rewrote the single file with both tokens.
        File copy = new File(main.getCacheDir(), "copy.db");
        main.repository.downloadAppDataFile(files.get(0).getId(), copy);
        try (SQLiteDatabase backup = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(2, DatabaseUtils.queryNumEntries(backup, "TokenClass"));
        }
        tab(main, 1);
        // No websites were added in this test, so the password count is 0.
        assertEquals("2 tokens, 0 passwords", ((TextView) main.findViewById(R.id.txtTokenCount)).getText().toString());
    }

    @Test
    public void restoreWithoutBackupKeepsData() throws Exception {
        // ALPHA is added before sign-in; with nothing uploaded to the fresh folder, the restore
        // must leave it as the only token.
        addToken(ALPHA);
        tab(main, 1);
        signIn(main);
        click(main, R.id.img_restore);
        awaitToast("No backup found for this account");
        assertEquals(BackupFlow.stored(ALPHA), tokenUris());
    }

    @Test
    public void signedOutBackupAsksToSignIn() {
        tab(main, 1);
        signIn(main);
        // Logging out clears the Google account and the repository and swaps the signed-in detail
        // row back to the sign-in row.
        click(main, R.id.txtLogOut);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertNull(main.repository);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_signin_detail).getVisibility());
        // A backup attempt while signed out only shows this toast and leaves isBackup false.
        click(main, R.id.img_backup);
        awaitToast("Sign in with Google to back up your data");
        assertEquals(false, SharePrefUtil.getInstance().getBoolean("isBackup"));
    }

    @Test
    public void changeAccountSignsOutAndAsksAgain() {
        tab(main, 1);
        signIn(main);
        // Changing account signs out and at once starts a new request carrying the GOOGLE_SIGN_IN
        // action.
        click(main, R.id.txtChangeAccount);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
