/*
 * Hosts one of three note fragments (create, edit or details) in create_edit_frame, chosen by the
 * "type" intent extra. It also acts as their NoteCreateEvent listener, so a fragment can ask to
 * switch to another one. The shared type field drives which options-menu items are visible, and
 * each switch calls invalidateOptionsMenu so the menu is rebuilt. Type and title are saved across
 * recreation, and a banner ad is loaded into adFrameLayout.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.clickListener.NoteCreateEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.subFragment.CreateNoteFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.NotesDetailsFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.NotesEditFragment;

public class NotesScreen extends AppCompatActivity implements NoteCreateEvent {

    /**
     * Holds "create", "edit", "details" or any other intent value. onCreateOptionsMenu reads it
     * each time the menu is invalidated.
     */
    String type;
    Toolbar toolbar;
    FrameLayout adFrameLayout;
    CreateNoteFragment createNoteFragment;
    NotesEditFragment notesEditFragment;
    NotesDetailsFragment notesDetailsFragment;
    TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(NotesScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.notes_screen);
        AppMainClass.getInstance().LogFirebaseEvent("14", getClass().getSimpleName());
        // Keeps the soft keyboard hidden when the screen opens, even if a fragment's field gets
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        toolbar = findViewById(R.id.toolbar);
        getData(savedInstanceState);
        try {
            SplashActivity.getAdsConstant().loadBanner(NotesScreen.this, adFrameLayout);
        } catch (Exception ignored) {
        }

    }

    /**
     * Fragments and the toolbar title view are set up first, so both the fresh-start branch and
     * the restore branch below can use tvTitle.
     */
    private void getData(Bundle savedInstances) {
        initFragments();
        seToolbarTxt();
        if (savedInstances == null) {
            if (getIntent().getExtras().getString("type") != null) {
                type = getIntent().getStringExtra("type");
                invalidateOptionsMenu(); // Need this to refresh the menu

                // "create" and "edit" map to their own fragments. Every other value, such as
                // "details", shows the details fragment.
                if (type.equals("create")) {
                    onNoteCreate();
                } else if (type.equals("edit")) {
                    onNoteEdit();
                } else {
                    onNoteDetail();
                }
            }
        } else {
            // After recreation the fragment manager restores the shown fragment; the type and
            // title it was shown with come back from the saved state.
            type = savedInstances.getString("type");
            tvTitle.setText(savedInstances.getCharSequence("title"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so getData can restore the menu state and the title after recreation without
        // rereading the intent.
        outState.putString("type", type);
        outState.putCharSequence("title", tvTitle.getText());
    }

    private void initFragments() {
        createNoteFragment = new CreateNoteFragment();
        createNoteFragment.setListener(this);
        notesEditFragment = new NotesEditFragment();
        notesEditFragment.setListener(this);
        notesDetailsFragment = new NotesDetailsFragment();
        notesDetailsFragment.setListener(this);
    }

    private void seToolbarTxt() {
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Note");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onNoteEdit() {
        // The note id always comes from the launching intent, defaulting to 0. The fragment
        // receives it only through its arguments bundle.
        int id = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        notesEditFragment.setArguments(bundle);

        invalidateOptionsMenu();
        // commitAllowingStateLoss lets the swap happen even after the state has been saved; such a
        // late change can be missing after the activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, notesEditFragment).commitAllowingStateLoss();
    }

    @Override
    public void onNoteDetail() {
        int id = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        notesDetailsFragment.setArguments(bundle);
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, notesDetailsFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_edit_menu, menu);
        MenuItem edit = menu.findItem(R.id.menu_edit);
        MenuItem delete = menu.findItem(R.id.menu_delete);
        MenuItem pwd = menu.findItem(R.id.menu_pwd);
        // details shows edit and delete, edit shows only delete, and create or any other type
        // shows neither.
        if ("details".equals(type)) {
            delete.setVisible(true);
            edit.setVisible(true);
            pwd.setVisible(false);
        } else if ("edit".equals(type)) {
            delete.setVisible(true);
            pwd.setVisible(false);
            edit.setVisible(false);
        } else if ("create".equals(type)) {
            delete.setVisible(false);
            pwd.setVisible(false);
            edit.setVisible(false);
        } else {
            delete.setVisible(false);
            edit.setVisible(false);
            pwd.setVisible(false);
        }

        // The password item is forced hidden whatever the branches above did.
        pwd.setVisible(false);
        return true;
    }

    @Override
    public void onNoteCreate() {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        createNoteFragment.setArguments(bundle);
        // Only the create path sets a title here. Edit and details keep the "Note" text set in
        // seToolbarTxt.
        tvTitle.setText(getString(R.string.create));
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, createNoteFragment).commitAllowingStateLoss();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete) {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_deleteNoteClick");

            deleteNotes();
        } else if (item.getItemId() == R.id.menu_edit) {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_editNoteClick");

            // type is changed before the switch so the menu invalidation inside onNoteEdit hides
            // the edit item and keeps delete.
            type = "edit";
            onNoteEdit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes what getNoteById returns for the intent's id (0 if absent), then closes the
     * screen.
     */
    private void deleteNotes() {
        int noteId = getIntent().getIntExtra("id", 0);
        NoteWebsiteDbService noteWebsiteDbService = new NoteWebsiteDbService(getApplicationContext());
        noteWebsiteDbService.deleteNotes(noteWebsiteDbService.getNoteById(noteId));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on every return to the screen, so visibility matches the current type.
        invalidateOptionsMenu(); // Need this to refresh the menu items
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling.
        super.onBackPressed();
        finish();
    }
}
