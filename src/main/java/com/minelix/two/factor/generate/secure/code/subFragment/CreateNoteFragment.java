/*
 * Collects a title and a description for a new note, checks that neither is empty, saves the note
 * through the note database service and then leaves the screen. The view is inflated and its
 * fields are bound before the click handler is attached, so the handler can rely on the EditText
 * fields being set.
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
import com.minelix.two.factor.generate.secure.code.clickListener.NoteCreateEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;

public class CreateNoteFragment extends Fragment {

    EditText edNoteTitle, edNoteDesc;
    RelativeLayout rlCreateNote;
    NoteCreateEvent createEvent;


    public CreateNoteFragment(){
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.create_note_fragment, container, false);
        initFindViewById(view);
        initData();
        return view;
    }

    private void initFindViewById(View view){
        edNoteTitle = view.findViewById(R.id.edNoteTitle);
        edNoteDesc = view.findViewById(R.id.edNoteDesc);
        rlCreateNote = view.findViewById(R.id.rlCreateNote);

    }

    private void initData(){
         rlCreateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1",this.getClass().getSimpleName(), this.getClass().getSimpleName() + "_createNoteClick");

                // Only an empty field fails; text made of spaces passes. The title is checked
                // first, so at most one error is shown per click.
                if (edNoteTitle.getText().toString().length() < 1) {
                    edNoteTitle.setError(getString(R.string.title_error));
                } else if (edNoteDesc.getText().toString().length() < 1) {
                    edNoteDesc.setError(getString(R.string.desc_err));
                } else {
                    String noteTitle = edNoteTitle.getText().toString();
                    String noteDesc = edNoteDesc.getText().toString();
                    addTitleNote(noteTitle,noteDesc);
                    // Back navigation runs only after addNote returns, so the previous screen
                    // reappears after the note has been written.
                    getActivity().onBackPressed();
                }

            }
        });
    }



    /**
     * Builds a NoteModel from the two strings and hands it to a new NoteWebsiteDbService created
     * with the hosting activity. The fragment must be attached, because getActivity() supplies
     * that context.
     */
    public void addTitleNote(String title, String notes){
        NoteModel notesClass = new NoteModel();
        notesClass.setText(notes);
        notesClass.setTitle(title);
        NoteWebsiteDbService dbHelper = new NoteWebsiteDbService(getActivity());
        dbHelper.addNote(notesClass);

    }

    public void setListener(NoteCreateEvent createEvent){
        this.createEvent = createEvent;
    }

}
