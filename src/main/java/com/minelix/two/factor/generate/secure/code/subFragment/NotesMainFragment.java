/*
 * Lists saved notes and starts note creation. Views and the preference helper are set up in
 * onCreateView. The list is reloaded from the database on every onResume, so notes added in
 * NotesScreen appear when the user comes back. Each reload also records in preferences whether any
 * note exists, and shows rlNoteLayout only when the list is empty.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.holderAdapter.NoteAdapter;
import com.minelix.two.factor.generate.secure.code.mainScreen.NotesScreen;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class NotesMainFragment extends Fragment {

    FloatingActionButton fbCreateNote;
    RecyclerView rvNoteList;
    RelativeLayout rlNoteLayout;
    List<NoteModel> noteModelList = new ArrayList<>();
    NoteAdapter noteAdapter;
    AdsMbSPClass adsMbSPClass;

    NoteWebsiteDbService noteWebsiteDbService;


    /**
     * An instance method that returns a new fragment with an empty argument bundle. The instance
     * it is called on is left unchanged.
     */
    public NotesMainFragment init() {
        NotesMainFragment mFragment = new NotesMainFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_main_fragment, container, false);

        // Created here because getNotesList, which runs from onResume after onCreateView, writes
        // through it.
        adsMbSPClass = new AdsMbSPClass(getContext());
        initFindId(view);
        initListener();

        return view;
    }

    private void initFindId(View view) {

        fbCreateNote = view.findViewById(R.id.fbCreateNote);
        rvNoteList = view.findViewById(R.id.rvNoteList);
        rlNoteLayout = view.findViewById(R.id.rlNoteLayout);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvNoteList.setLayoutManager(mLayoutManager);
        rvNoteList.setHasFixedSize(true);
    }

    private void initListener() {

        fbCreateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1",NotesMainFragment.this.getClass().getSimpleName(), NotesMainFragment.this.getClass().getSimpleName() + "_create_noteBtnClick");
                openCreateNote();
            }
        });
    }

    /**
     * Passes "type" set to "create" so NotesScreen knows it was opened for a new note.
     */
    public void openCreateNote() {
        Intent intent = new Intent(getActivity(), NotesScreen.class);
        intent.putExtra("type", "create");
        startActivity(intent);
    }

    private void getNotesList() {
        // Empties the list the previous adapter still holds, before the reference is replaced by
        // the new result of getAllNotes.
        noteModelList.clear();
        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());
        noteModelList = noteWebsiteDbService.getAllNotes();

        // With no notes, "Login" is stored as false and the empty-state layout is visible. With
        // three notes, it is stored as true and the layout is gone.
        if (noteModelList.size() == 0) {
            adsMbSPClass.savedBooleanSharedPreferences("Login", false);
            rlNoteLayout.setVisibility(View.VISIBLE);
        } else {
            adsMbSPClass.savedBooleanSharedPreferences("Login", true);
            rlNoteLayout.setVisibility(View.GONE);
        }
        // A new adapter is built on every reload rather than updating the old one, so the
        // RecyclerView always shows the latest query result.
        noteAdapter = new NoteAdapter(getActivity(), noteModelList, noteWebsiteDbService);
        rvNoteList.setAdapter(noteAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getNotesList();
    }


}
