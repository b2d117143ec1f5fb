/*
 * Tests website logins kept by the password manager, in one test that runs from start to end. It
 * adds entries through the WebsiteScreen form, checks field validation and encrypted storage, then
 * views, rotates, copies and edits an entry. Last it deletes entries both from the details menu
 * and by a held press confirmed in a dialog. Each step depends on the rows stored by the steps
 * before it. The list screen is paused and resumed between steps so that it shows the current
 * database contents.
 */
package com.minelix.two.factor.generate.secure.code.passwords;

import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.click;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.idle;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.open;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.NoteWebsiteAesCrypt;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.mainScreen.WebsiteScreen;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebsitesTest {

    /**
     * Taps the add button on the list, opens the WebsiteScreen it started, fills the five fields
     * and taps create. The screen is returned so the caller can check field errors or whether it
     * finished.
     */
    private static WebsiteScreen fillWebsite(Activity list, String name, String login, String pwd, String url, String desc) {
        click(list, R.id.fbAddWebsite);
        WebsiteScreen create = open(list, WebsiteScreen.class).get();
        ((EditText) create.findViewById(R.id.etWebsiteName)).setText(name);
        ((EditText) create.findViewById(R.id.etWebsiteUsername)).setText(login);
        ((EditText) create.findViewById(R.id.etWebsitePwd)).setText(pwd);
        ((EditText) create.findViewById(R.id.etWebsiteUrl)).setText(url);
        ((EditText) create.findViewById(R.id.etWebsiteDes)).setText(desc);
        click(create, R.id.rlCreateWebsite);
        return create;
    }

    /**
     * The list is measured and laid out at a fixed size so that its rows get view holders; without
     * a layout pass, findViewHolderForAdapterPosition would find no row to click or read.
     */
    private static RecyclerView websiteList(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rvWebsite);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Clicks the row at the given adapter position and opens the details screen that the click
     * started.
     */
    private static WebsiteScreen openRow(Activity list, int position) {
        websiteList(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(list, WebsiteScreen.class).get();
    }

    @Test
    public void twoWebsitesAreAddedShownEditedAndDeleted() throws Exception {
        ActivityController<?> controller = PasswordFlow.manageScreen();
        Activity list = controller.get();

        // a bad URL and empty fields show their errors and store nothing
        WebsiteScreen first = fillWebsite(list, "", "", "", "not a url", "mail box");
        // Each pair holds a field id and the error string that field must show: empty name, login
        // and password, and a URL that is not one.
        int[][] errors = {{R.id.etWebsiteName, R.string.name_err}, {R.id.etWebsiteUsername, R.string.login_err},
                {R.id.etWebsitePwd, R.string.password_err}, {R.id.etWebsiteUrl, R.string.url_err}};
        for (int[] error : errors) {
            EditText field = first.findViewById(error[0]);
            assertEquals(first.getString(error[1]), field.getError().toString());
        }
        // Invalid input keeps the form open, and the check below shows that nothing reached the
        // database.
        assertFalse(first.isFinishing());
        assertEquals(0, new NoteWebsiteDbService(list).getAllWeb().size());
        ((EditText) first.findViewById(R.id.etWebsiteName)).setText("Mail");
        ((EditText) first.findViewById(R.id.etWebsiteUsername)).setText("ann");
        ((EditText) first.findViewById(R.id.etWebsitePwd)).setText("s3cret-1");
        ((EditText) first.findViewById(R.id.etWebsiteUrl)).setText("mail.example.com");
        // With the four required fields valid, the same form saves and finishes. The URL has no
        // scheme, and the description is left as entered.
        click(first, R.id.rlCreateWebsite);
        assertTrue(first.isFinishing());
        assertTrue(fillWebsite(list, "Bank", "bob", "p@ss-2", "https://bank.example.org/login", "money").isFinishing());

        NoteWebsiteDbService db = new NoteWebsiteDbService(list);
        List<WebsiteModel> stored = db.getAllWeb();
        assertEquals(2, stored.size());
        // The stored password must not contain the plain text, yet it must decrypt back to it with
        // NoteWebsiteAesCrypt.
        assertFalse(stored.get(0).getStrPwd().contains("s3cret-1"));
        assertEquals("s3cret-1", new NoteWebsiteAesCrypt(list).txtToDecrypt(stored.get(0).getStrPwd()));

        // Pausing and resuming the list makes it show both rows; the second adapter position holds
        // the later entry, Bank.
        returnTo(controller);
        RecyclerView rv = websiteList(list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Bank", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tvWebsiteName)).getText().toString());

        // details show the password plain, and copy it
        websiteList(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // a rotation keeps the shown entry, its title and its menu
        WebsiteScreen details = open(list, WebsiteScreen.class).recreate().get();
        idle();
        assertEquals("Mail", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        // In details mode the toolbar menu shows the edit item and hides the menu_pwd item.
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        assertFalse(menu.findItem(R.id.menu_pwd).isVisible());
        assertEquals("Mail", ((TextView) details.findViewById(R.id.tvEditWebsite)).getText().toString());
        // The details view shows the decrypted password, and its copy row puts that plain text on
        // the clipboard.
        assertEquals("s3cret-1", ((TextView) details.findViewById(R.id.tvPwd)).getText().toString());
        click(details, R.id.rlCopyPwd);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("s3cret-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // edit through the menu
        shadowOf(details).clickMenuItem(R.id.menu_edit);
        // The edit item switches the same screen to editable fields, prefilled with the decrypted
        // password.
        idle();
        EditText editPwd = details.findViewById(R.id.edWebPwd);
        assertEquals("s3cret-1", editPwd.getText().toString());
        ((EditText) details.findViewById(R.id.edWebName)).setText("Mail 2");
        editPwd.setText("n3w-pass");
        // Saving the edit finishes the screen. The row, looked up by its id, has the new name and
        // a new password that is stored encrypted again.
        click(details, R.id.rlWebsiteEdit);
        assertTrue(details.isFinishing());
        WebsiteModel edited = db.getWebsiteById(stored.get(0).getId());
        assertEquals("Mail 2", edited.getStrName());
        assertNotEquals("n3w-pass", edited.getStrPwd());
        assertEquals("n3w-pass", new NoteWebsiteAesCrypt(list).txtToDecrypt(edited.getStrPwd()));

        // delete through the menu of the details screen
        returnTo(controller);
        // Deleting from the second entry's details menu finishes that screen and removes its row
        // from the database.
        WebsiteScreen second = openRow(list, 1);
        shadowOf(second).clickMenuItem(R.id.menu_delete);
        assertTrue(second.isFinishing());
        assertNull(db.getWebsiteById(stored.get(1).getId()));

        // delete by a held press, after confirming; the press opens no details
        returnTo(controller);
        rv = websiteList(list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Earlier clicks queued started intents on the list; clearing them means the check below
        // sees only what the held press started.
        shadowOf(list).clearNextStartedActivities();
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The down event, one second of looper time and an up event with the same down time make a
        // held press past the long-press timeout rather than a click.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The held press must not open the details screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        // Confirming in the dialog removes the last entry from the adapter at once and from the
        // database.
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, db.getAllWeb().size());
    }
}
