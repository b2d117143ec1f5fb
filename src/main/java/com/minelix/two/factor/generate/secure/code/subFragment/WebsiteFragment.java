/*
 * Lists every stored website and opens the create screen from a floating button. onCreateView
 * reads all records once. It stores in the "Login" shared preference whether any exist, shows an
 * empty-state layout when there are none, and sets up the list. onResume reads the records again
 * each time and builds a new adapter. This lets the list show changes made on another screen when
 * the user returns. The add button starts WebsiteScreen with type "create".
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.holderAdapter.WebsiteAdapter;
import com.minelix.two.factor.generate.secure.code.mainScreen.WebsiteScreen;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class WebsiteFragment extends Fragment {
    WebsiteAdapter websiteAdapter;
    FloatingActionButton fbAddWebsite;
    List<WebsiteModel> websiteModelList = new ArrayList<>();
    RecyclerView rvWebsite;
    RelativeLayout rlWebsiteLayout;
    NoteWebsiteDbService noteWebsiteDbService;
    AdsMbSPClass adsMbSPClass;

    /**
     * Called on an existing instance, this returns a separate new fragment with an empty arguments
     * bundle.
     */
    public WebsiteFragment initWebsite() {
        WebsiteFragment websiteFragment = new WebsiteFragment();
        Bundle args = new Bundle();
        websiteFragment.setArguments(args);
        return websiteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.website_fragment, container, false);
        adsMbSPClass = new AdsMbSPClass(getContext());
        initFindId(view);
        initListerner();
        return view;
    }

    private void initFindId(View view) {
        fbAddWebsite = view.findViewById(R.id.fbAddWebsite);
        rvWebsite = view.findViewById(R.id.rvWebsite);
        rlWebsiteLayout = view.findViewById(R.id.rlWebsiteLayout);
        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());
    }

    /**
     * Only this one-time setup writes the "Login" flag: false when no websites are stored, true
     * otherwise.
     */
    private void initListerner() {
        websiteModelList = noteWebsiteDbService.getAllWeb();
        if (websiteModelList.size() == 0) {
            adsMbSPClass.savedBooleanSharedPreferences("Login", false);
            rlWebsiteLayout.setVisibility(View.VISIBLE);
        } else {
            adsMbSPClass.savedBooleanSharedPreferences("Login", true);
            rlWebsiteLayout.setVisibility(View.GONE);
        }
        // A span count of 1 gives a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvWebsite.setLayoutManager(gridLayoutManager);
        rvWebsite.setHasFixedSize(true);

        fbAddWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_add_websiteBtnClick");
                openWebsiteActivity();
            }
        });
    }

    /**
     * Runs on every onResume. It replaces the list with a fresh query and gives it to a new
     * WebsiteAdapter. It updates the empty-state visibility but not the "Login" preference.
     */
    private void getWebsiteFromDatabase() {
        websiteModelList.clear();
        websiteModelList = noteWebsiteDbService.getAllWeb();
        if (websiteModelList.size() == 0) {
            rlWebsiteLayout.setVisibility(View.VISIBLE);
        } else {
            rlWebsiteLayout.setVisibility(View.GONE);
        }
        websiteAdapter = new WebsiteAdapter(getActivity(), websiteModelList, noteWebsiteDbService);
        rvWebsite.setAdapter(websiteAdapter);
    }

    public void openWebsiteActivity() {
        Intent intent = new Intent(getActivity(), WebsiteScreen.class);
        intent.putExtra("type", "create");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWebsiteFromDatabase();
    }
}
