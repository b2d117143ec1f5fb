/*
 * Drives the notes feature with PasswordFlow's helpers. Notes are created from the list screen,
 * validated, shown, edited, and deleted both from their detail page and by long press. The restore
 * merge of a saved snapshot is then checked against the database. NotesScreen serves for creating,
 * showing and editing. Each opened screen is built from the intent the previous one started, and
 * the list is inspected only after returnTo on its controller.
 */
package com.minelix.two.factor.generate.secure.code.passwords;

import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.click;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.idle;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.open;
import static com.minelix.two.factor.generate.secure.code.passwords.PasswordFlow.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.mainScreen.NotesScreen;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Opens the create form from the floating button and submits it once. The returned screen
     * stays open when a field fails validation, so callers can read the errors or check
     * isFinishing.
     */
    private static NotesScreen fillNote(Activity list, String title, String text) {
        click(list, R.id.fbCreateNote);
        NotesScreen create = open(list, NotesScreen.class).get();
        ((EditText) create.findViewById(R.id.edNoteTitle)).setText(title);
        ((EditText) create.findViewById(R.id.edNoteDesc)).setText(text);
        click(create, R.id.rlCreateNote);
        return create;
    }

    private static RecyclerView noteList(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rvNoteList);
        // measure(0, 0) passes unspecified specs, and the 1080 by 1920 layout binds the rows that
        // findViewHolderForAdapterPosition then returns.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static NotesScreen openRow(Activity list, int position) {
        noteList(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(list, NotesScreen.class).get();
    }

    @Test
    public void twoNotesAreAddedShownEditedAndDeleted() {
        ActivityController<?> controller = PasswordFlow.manageScreen();
        Activity list = controller.get();

        // An empty form flags the title first. The description error appears only once a title is
        // given, so the checks follow that order, and the screen stays open until both pass.
        NotesScreen first = fillNote(list, "", "");
        EditText title = first.findViewById(R.id.edNoteTitle);
        assertEquals(first.getString(R.string.title_error), title.getError().toString());
        title.setText("Groceries");
        click(first, R.id.rlCreateNote);
        EditText text = first.findViewById(R.id.edNoteDesc);
        assertEquals(first.getString(R.string.desc_err), text.getError().toString());
        assertFalse(first.isFinishing());
        text.setText("milk, eggs");
        click(first, R.id.rlCreateNote);
        assertTrue(first.isFinishing());
        assertTrue(fillNote(list, "Wifi", "guest network").isFinishing());

        // Read directly from the database to confirm both notes were stored before the list is
        // looked at.
        NoteWebsiteDbService db = new NoteWebsiteDbService(list);
        List<NoteModel> stored = db.getAllNotes();
        assertEquals(2, stored.size());

        returnTo(controller);
        RecyclerView rv = noteList(list);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 holds the second note created, so the list keeps creation order.
        assertEquals("Wifi", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tvNoteTitle)).getText().toString());

        noteList(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // a rotation keeps the shown note and its menu
        NotesScreen details = open(list, NotesScreen.class).recreate().get();
        // Idling runs what the recreated screen posts before its toolbar menu is read.
        idle();
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        assertEquals("Groceries", ((TextView) details.findViewById(R.id.txtNoteTitle)).getText().toString());
        assertEquals("milk, eggs", ((TextView) details.findViewById(R.id.txtNoteDesc)).getText().toString());

        // Edit mode prefills the description. An empty one is refused with desc_err, and a valid
        // one saves and finishes the screen.
        shadowOf(details).clickMenuItem(R.id.menu_edit);
        idle();
        EditText editText = details.findViewById(R.id.editNoteDesc);
        assertEquals("milk, eggs", editText.getText().toString());
        editText.setText("");
        click(details, R.id.rlEditNote);
        assertEquals(details.getString(R.string.desc_err), editText.getError().toString());
        editText.setText("milk, eggs, bread");
        click(details, R.id.rlEditNote);
        assertTrue(details.isFinishing());
        // stored keeps the ids read before the edit, so the change is checked by id in the
        // database.
        assertEquals("milk, eggs, bread", db.getNoteById(stored.get(0).getId()).getText());

        returnTo(controller);
        NotesScreen second = openRow(list, 1);
        // Deleting from the menu finishes the detail screen at once, and getNoteById returns null
        // for the removed id.
        shadowOf(second).clickMenuItem(R.id.menu_delete);
        assertTrue(second.isFinishing());
        assertNull(db.getNoteById(stored.get(1).getId()));

        fillNote(list, "Bills", "due friday");
        fillNote(list, "Codes", "door 1234");
        returnTo(controller);
        // rows keep working after the ones above them are deleted from the list
        deleteRow(list, 0);
        deleteRow(list, 0);
        // The notes were Groceries, Bills and Codes after Wifi was deleted, so two deletes at
        // position 0 leave only Codes.
        List<NoteModel> left = db.getAllNotes();
        assertEquals(1, left.size());
        assertEquals("Codes", left.get(0).getTitle());
        assertEquals("Codes", ((TextView) openRow(list, 0).findViewById(R.id.txtNoteTitle)).getText().toString());
        deleteRow(list, 0);
        assertEquals(0, noteList(list).getAdapter().getItemCount());
        assertEquals(0, db.getAllNotes().size());
    }

    private static void deleteRow(Activity list, int position) {
        // A long press opens the confirm dialog and linYes confirms it. Idling lets the list
        // update before the next row lookup.
        noteList(list).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        idle();
    }

    @Test
    public void restoreMergeAddsBackOnlyNotesMissingByContent() {
        Activity list = PasswordFlow.manageScreen().get();
        fillNote(list, "Kept", "same text");
        NoteWebsiteDbService db = new NoteWebsiteDbService(list);
        // The snapshot holds the stored Kept note plus Lost with id 99, and is saved under the
        // "Note" name and "NoteList" key.
        ArrayList<NoteModel> snapshot = new ArrayList<>(db.getAllNotes());
        NoteModel lost = new NoteModel();
        lost.setId(99);
        lost.setTitle("Lost");
        lost.setText("only in the snapshot");
        snapshot.add(lost);
        db.dataSaveArray("Note", "NoteList", snapshot);

        // The restored table holds "Kept" under another id; only "Lost" is missing from it.
        db.deleteNotes(db.getAllNotes().get(0));
        NoteModel keptAgain = new NoteModel();
        keptAgain.setTitle("Kept");
        keptAgain.setText("same text");
        db.addNote(keptAgain);

        // an unreadable website snapshot does not stop the notes' merge
        list.getSharedPreferences("Website", Context.MODE_PRIVATE).edit().putString("WebsiteList", "unreadable").commit();
        // Kept already exists with the same title and text, so it is not added again despite its
        // new id. Lost is appended after it, giving two notes in that order.
        db.dataSavedGet();
        List<NoteModel> merged = db.getAllNotes();
        assertEquals(2, merged.size());
        assertEquals("Kept", merged.get(0).getTitle());
        assertEquals("Lost", merged.get(1).getTitle());
    }
}
