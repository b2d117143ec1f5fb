/*
 * Shows one stored note read-only. The note id comes from the fragment arguments, the note is
 * loaded from the database, and its title and text are copied into two TextViews.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.clickListener.NoteCreateEvent;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;

public class NotesDetailsFragment extends Fragment {

    TextView tvNoteTitle;
    TextView tvNoteDesc;
    NoteModel noteModel;
    NoteCreateEvent noteCreateEvent;
    int notesId;
    NoteWebsiteDbService noteWebsiteDbService;

    public NotesDetailsFragment(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notes_details_fragment, container, false);
        // The note is loaded before the views are bound, and setTextViewData needs both, so it
        // must run last.
        noteModel = getNoteClass();

        initFindId(view);
        setTextViewData();

        return view;
    }

    /**
     * Expects the view inflated from notes_details_fragment, since the ids are looked up in that
     * layout.
     */
    public void initFindId(View view){
        tvNoteTitle = view.findViewById(R.id.txtNoteTitle);
        tvNoteDesc = view.findViewById(R.id.txtNoteDesc);
    }

    private NoteModel getNoteClass() {

        // The fragment needs arguments set before it is shown. A bundle without "id" makes getInt
        // return 0.
        notesId = getArguments().getInt("id");

        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());

        return noteWebsiteDbService.getNoteById(notesId);
    }

    private void setTextViewData(){
        // Title and text are shown exactly as stored, overwriting any layout placeholder text.
        tvNoteTitle.setText(noteModel.getTitle());
        tvNoteDesc.setText(noteModel.getText());
    }

    public void setListener(NoteCreateEvent noteCreateEvent){
        this.noteCreateEvent = noteCreateEvent;
    }

}
