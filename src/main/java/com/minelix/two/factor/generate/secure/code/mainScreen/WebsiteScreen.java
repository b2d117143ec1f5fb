/*
 * Hosts one of three website fragments (create, edit, details) in the frame_website container, and
 * sets the toolbar title and options menu from a single mode string, strType. On a fresh start the
 * mode comes from the launching intent's "type" extra. After recreation it comes from the saved
 * state, and it becomes "edit" when the edit menu item is tapped. Each fragment gets this activity
 * as its CreateWebsiteEvent listener, so fragments switch modes through the same three callbacks.
 * The record id always comes from the intent's "id" extra and is used to load titles and delete
 * entries through NoteWebsiteDbService.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.annotation.SuppressLint;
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
import com.minelix.two.factor.generate.secure.code.clickListener.CreateWebsiteEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.subFragment.WebsiteCreateFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.WebsiteDetailsFragment;
import com.minelix.two.factor.generate.secure.code.subFragment.WebsiteEditFragment;

public class WebsiteScreen extends AppCompatActivity implements CreateWebsiteEvent {

    FrameLayout adFrameLayout;
    private Toolbar toolbar;
    private TextView tvTitle;

    WebsiteCreateFragment websiteCreateFragment;
    WebsiteDetailsFragment websiteDetailsFragment;
    WebsiteEditFragment websiteEditFragment;
    NoteWebsiteDbService websiteDbService;
    /**
     * Current mode, either "create", "edit", "details" or any other intent value; while it is null
     * the menu items keep their XML defaults.
     */
    String strType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies to this activity
        // is in place before the layout is inflated.
        AdsMbConst.setLanguage(WebsiteScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.website_screen);
        AppMainClass.getInstance().LogFirebaseEvent("13",getClass().getSimpleName());

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        websiteDbService = new NoteWebsiteDbService(this);

        // Order matters: the toolbar must be found before its title view is looked up, and tvTitle
        // must exist before initData restores the saved title.
        initFindId();
        setUpToolbarTxt();
        initData(savedInstanceState);


        try {
            SplashActivity.getAdsConstant().loadBanner(this,adFrameLayout);
        }catch (Exception e){
            // banner is optional; ignore load failures
        }


    }

    private void initData(Bundle savedInstanceState) {
        // Fragments are shown only on a fresh start. After recreation the fragment manager
        // restores the shown fragment, and the type and title come back from the saved state.
        initFragments();
        if (savedInstanceState == null) {
            openWebsiteOptionFragment();
        } else {
            strType = savedInstanceState.getString("type");
            tvTitle.setText(savedInstanceState.getCharSequence("title"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones initData reads back after recreation.
        outState.putString("type", strType);
        outState.putCharSequence("title", tvTitle.getText());
    }

    private void initFindId() {
        adFrameLayout = findViewById(R.id.adFrameLayout);
        toolbar = findViewById(R.id.toolbar);
    }


    private void initFragments() {
        websiteCreateFragment = new WebsiteCreateFragment();
        websiteDetailsFragment = new WebsiteDetailsFragment();
        websiteEditFragment = new WebsiteEditFragment();

        // Each fragment reports user actions back through this activity's CreateWebsiteEvent
        // methods.
        websiteCreateFragment.setListener(this);
        websiteDetailsFragment.setListener(this);
        websiteEditFragment.setListener(this);
    }

    private void setUpToolbarTxt() {
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        // This default title stays until a mode callback replaces it with the create string or the
        // stored website name.
        tvTitle.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    private void openWebsiteOptionFragment() {


        // Expects the launching intent to carry extras; "create" and "edit" pick those fragments,
        // and any other non-null type, such as "details", shows the details fragment.
        if (getIntent().getExtras().getString("type") != null) {

            strType = getIntent().getStringExtra("type");
            if (strType != null) {

                // Rebuilds the menu now that strType is set, so its items match the chosen mode.
                invalidateOptionsMenu();
                if (strType.equals("create")) {

                    onCreateWebsite();

                } else if (strType.equals("edit")) {

                    onEditWebsite();

                } else {

                    onWebDetails();

                }
            }

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_edit_menu, menu);
        MenuItem menuItemEdit = menu.findItem(R.id.menu_edit);
        MenuItem menuItemDelete = menu.findItem(R.id.menu_delete);
        MenuItem menuItemPwd = menu.findItem(R.id.menu_pwd);
        // Visibility by mode: edit shows only delete, details shows delete and edit, and create or
        // any other value shows none; the password item is hidden whenever a mode is set.
        if (strType != null) {
            switch (strType) {
                case "edit":
                    menuItemDelete.setVisible(true);
                    menuItemPwd.setVisible(false);
                    menuItemEdit.setVisible(false);
                    break;
                case "create":
                    menuItemDelete.setVisible(false);
                    menuItemPwd.setVisible(false);
                    menuItemEdit.setVisible(false);
                    break;
                case "details":
                    menuItemDelete.setVisible(true);
                    menuItemEdit.setVisible(true);
                    menuItemPwd.setVisible(false);

                    break;
                default:
                    menuItemDelete.setVisible(false);
                    menuItemEdit.setVisible(false);
                    menuItemPwd.setVisible(false);

                    break;

            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on each return to the screen so it reflects the current strType.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete) {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName() + "_deleteWebsiteClick");
            deleteWebFromDb();
        } else if (item.getItemId() == R.id.menu_edit) {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName() + "_editWebsiteClick");
            // The mode is switched first so the invalidateOptionsMenu inside onEditWebsite
            // rebuilds the menu with only delete visible.
            strType = "edit";
            onEditWebsite();
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteWebFromDb() {
        // A missing "id" extra falls back to 0; the entry is looked up by id, deleted, and the
        // screen closes.
        int id = getIntent().getIntExtra("id", 0);
        websiteDbService.deleteWeb(websiteDbService.getWebsiteById(id));
        finish();

    }




    @Override
    public void onCreateWebsite() {
        // Arguments are attached before the transaction commits so the fragment can read the mode
        // when it starts.
        BundleCreate();
        tvTitle.setText(getString(R.string.create));
        invalidateOptionsMenu();
        // Uses the platform fragment manager; the replacement is not added to a back stack.
        getFragmentManager().beginTransaction().replace(R.id.frame_website, websiteCreateFragment).commit();

    }

    @Override
    public void onEditWebsite() {
        setBundleEdit();
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, websiteEditFragment).commit();


    }

    @Override
    public void onWebDetails() {
        // Does not rebuild the menu itself; openWebsiteOptionFragment and onResume do that.
        setBundleDetails();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, websiteDetailsFragment).commit();


    }

    private void BundleCreate() {
        Bundle bundle = new Bundle();
        bundle.putString("type", strType);
        websiteCreateFragment.setArguments(bundle);
    }

    @SuppressLint("SetTextI18n")
    private void setBundleDetails() {
        // Details and edit both read the id from the intent rather than from fragment state, so
        // switching from details to edit keeps the same entry.
        int id = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        websiteDetailsFragment.setArguments(bundle);
        tvTitle.setText(websiteDbService.getWebsiteById(id).getStrName());
    }

    @SuppressLint("SetTextI18n")
    private void setBundleEdit() {
        int id = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        // Built here if the edit fragment does not exist yet.
        if (websiteEditFragment == null) {
            websiteEditFragment = new WebsiteEditFragment();
        }
        websiteEditFragment.setArguments(bundle);
        if (websiteDbService != null) {
            tvTitle.setText(websiteDbService.getWebsiteById(id).getStrName());
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes directly instead of popping fragments, so back always leaves this screen
        // whichever fragment is shown.
        WebsiteScreen.this.finish();

    }


}
