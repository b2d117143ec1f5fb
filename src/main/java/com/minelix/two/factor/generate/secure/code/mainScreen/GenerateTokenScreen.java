package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.minelix.two.factor.generate.secure.code.BackupRestore.DriveRepository;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.clickListener.TokenHideOpEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.holderAdapter.ViewPagerAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Main screen: Home, Backup and Settings in a ViewPager2, switched with the tab bar. The action bar
 * item "Show token" asks the token list to show hidden tokens too. Back asks for exit on ExitScreen.
 */
public class GenerateTokenScreen extends BaseActivity implements TokenHideOpEvent {

    private static final int MENU_SHOW_HIDDEN = Menu.FIRST;
    private static GenerateTokenScreen instance;
    /**
     * Set by a scan of a Google Authenticator export; HomeFragment reads and clears it.
     */
    public static boolean isGoogleExport = false;
    /**
     * Default of the stored "isSwitchAutoBackupKey" while the user has not chosen.
     */
    public static boolean isSwitchAutoBackup = false;

    public DriveRepository repository;
    public AdsMbSPClass adMobDataGet;

    ViewPager2 viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter viewPagerAdapter;
    boolean showHidden = false;

    /**
     * The main screen created last, or null once it is destroyed.
     */
    public static GenerateTokenScreen getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.token_generate_screen);
        instance = this;
        AppMainClass.getInstance().LogFirebaseEvent("2", getClass().getSimpleName());
        adMobDataGet = new AdsMbSPClass(this);
        onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(this));

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        // Swiping would fight with the token list's drag and swipe gestures, so only the tabs
        // switch pages.
        viewPager.setUserInputEnabled(false);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.home).setIcon(R.drawable.ic_home);
            } else if (position == 1) {
                tab.setText(R.string.backup).setIcon(R.drawable.ic_backup);
            } else {
                tab.setText(R.string.setting).setIcon(R.drawable.ic_setting);
            }
        }).attach();
    }

    /**
     * Keeps the Drive repository in step with the signed-in account; null when signed out.
     */
    public void onGoogleSignedInSuccess(GoogleSignInAccount account) {
        repository = account == null ? null : new DriveRepository(this, account);
    }

    /**
     * Opens the Backup tab, e.g. from the "You are unprotected" banner.
     */
    public void callBackupFrag() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_SHOW_HIDDEN, Menu.NONE, R.string.show_token);
        item.setIcon(R.drawable.ic_action_visibility);
        item.setCheckable(true);
        item.setChecked(showHidden);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_SHOW_HIDDEN) {
            showHidden = !showHidden;
            item.setChecked(showHidden);
            onToggleHiddenItems(showHidden);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the request on to the token list (HomeFragment) and shows the Home tab.
     */
    @Override
    public void onToggleHiddenItems(@NonNull Boolean newShowHiddenItems) {
        showHidden = newShowHiddenItems;
        viewPager.setCurrentItem(0);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TokenHideOpEvent) {
                ((TokenHideOpEvent) fragment).onToggleHiddenItems(newShowHiddenItems);
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitScreen.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
