/*
 * Lets the user change an existing note. The id in the fragment arguments selects the note, and
 * its title and text prefill two EditTexts. A click on the save layout validates them, writes the
 * same NoteModel back with the edited values and leaves the screen. Loading must come before
 * setTextViewData, and getNotesClass also creates the service that the save handler uses later.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.NoteWebsiteAesCrypt;
import com.minelix.two.factor.generate.secure.code.clickListener.NoteCreateEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;

public class NotesEditFragment extends Fragment {


    RelativeLayout rlEditNote;
    EditText edNoteTitle, edNoteDesc;
    NoteModel notesClass;
    NoteCreateEvent noteCreateEvent;
    NoteWebsiteDbService noteWebsiteDbService;
    int editNoteId;

    public NotesEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_edit_fragment, container, false);
        notesClass = getNotesClass();
        initFindId(view);
        setTextViewData();
        initListener();
        return view;
    }

    public void initFindId(View view) {
        edNoteTitle = view.findViewById(R.id.editNoteTitle);
        edNoteDesc = view.findViewById(R.id.editNoteDesc);
        rlEditNote = view.findViewById(R.id.rlEditNote);

    }

    public void initListener() {


        rlEditNote.setOnClickListener(view -> {
            // Inside the lambda, "this" is the fragment, so the logged names use this class's
            // simple name.
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1",this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_editNoteClick");

            try {
                // Any exception from this construction or from the save below is caught and
                // printed, and the screen stays open.
                new NoteWebsiteAesCrypt(this.getActivity());

                // An empty field stops the save and shows an error on that field. The title is
                // checked first, so only one error appears per click.
                if (edNoteTitle.getText().toString().length() < 1) {
                    edNoteTitle.setError(getString(R.string.title_error));
                } else if (edNoteDesc.getText().toString().length() < 1) {
                    edNoteDesc.setError(getString(R.string.desc_err));
                } else {

                    // getText() here is this fragment's own no-argument method, which returns the
                    // description field's text. Only the text and title of the loaded model are
                    // changed, so ModifyNotes receives the note that was opened with its other
                    // fields as read.
                    notesClass.setText(getText());
                    notesClass.setTitle(getTitle());
                    noteWebsiteDbService.ModifyNotes(notesClass);
                    getActivity().onBackPressed();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


    }


    private void setTextViewData() {
        edNoteTitle.setText(notesClass.getTitle());
        edNoteDesc.setText(notesClass.getText());
    }

    private NoteModel getNotesClass() {

        // An arguments bundle without "id" gives 0 here.
        editNoteId = getArguments().getInt("id");

        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());

        return noteWebsiteDbService.getNoteById(editNoteId);
    }

    public String getTitle() {
        return edNoteTitle.getText().toString();
    }

    public String getText() {
        return edNoteDesc.getText().toString();
    }

    public void setListener(NoteCreateEvent noteCreateEvent) {
        this.noteCreateEvent = noteCreateEvent;
    }

}
