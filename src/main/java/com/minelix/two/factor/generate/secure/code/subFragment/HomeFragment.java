/*
 * Lists the stored tokens from the token content provider through a cursor loader, with search, a
 * hidden-token toggle, drag reordering and swipe-to-hide, and offers three ways to add a token:
 * camera scan, manual entry and a gallery image. New tokens reach onTokenUriReceived as
 * CodeTokenEvent posts on AppMainClass.getBus(), either from scan or gallery results or from other
 * senders. That handler parses each token, rejects duplicates, writes it with cupboard and may
 * start a backup and the rating prompt. The loader id and the search text set the query filter,
 * and each restartLoader ends in onLoadFinished, which feeds ManuallyTokenAdapter. The adapter's
 * observer then switches between the list and the empty-state views, while preference flags track
 * the backup banner, exit prompt and rating timing.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.DragDropItemCallback;
import com.minelix.two.factor.generate.secure.code.classUtils.MalformTokenExcept;
import com.minelix.two.factor.generate.secure.code.classUtils.RatingDialog;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.classUtils.Utils;
import com.minelix.two.factor.generate.secure.code.clickListener.TokenHideOpEvent;
import com.minelix.two.factor.generate.secure.code.clickListener.TokenOptionEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.dbClass.ProviderToken;
import com.minelix.two.factor.generate.secure.code.holderAdapter.ManuallyTokenAdapter;
import com.minelix.two.factor.generate.secure.code.mainScreen.AddManualTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.BarcodeScanScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.BetterActivityResult;
import com.minelix.two.factor.generate.secure.code.mainScreen.BillingPurchaseScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GalleryScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.minelix.two.factor.generate.secure.code.mainScreen.TokenQrDisplayScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Registered on the event bus from onCreate until onDestroy, and acts as the adapter's option and
 * hide callback and as the drag callback's reorder listener.
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TokenOptionEvent, DragDropItemCallback.ReorderListener, TokenHideOpEvent {
    FrameLayout adFrameLayout;
    AdsMbSPClass adsDetailSaved;
    /**
     * Static, so it is shared by every instance and survives fragment recreation. Each add action
     * flips it, and only a press that finds it already true shows an interstitial. Starting from
     * false, the first press sets it true with no ad, and the second shows the ad and resets it to
     * false.
     */
    public static boolean adManualButtonInterShow = false;
    /**
     * Replaced with a new instance on every setRecycleAdapter call. onLoadFinished registers
     * whichever instance is current at the moment the adapter is first built.
     */
    RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Becomes true after a confirmed device-credential result (284 or 285) and is never reset
     * here. After that, shareToken opens the QR screen without asking again.
     */
    boolean TokenUserAuthorized;
    Dialog dialog;
    /**
     * Null until it is restored or toggled. Null and false both exclude hidden rows through
     * getLoaderId.
     */
    Boolean showHidden;
    RecyclerView rvTokenItem;
    LinearLayout llTokenList;
    LinearLayout llNoTokenList;
    ImageView ivNoCode;
    ImageView iv2fGuide;
    LinearLayout llOption;
    LinearLayout llAddManual;
    LinearLayout llScanQR;
    LinearLayout llGallery;
    LinearLayout llMainLayout;
    /**
     * Static. onCreateLoader sets it whenever the search text is non-empty, and the observer reads
     * it to decide what an empty result shows.
     */
    public static boolean isSearch;
    FloatingActionButton fbAddManual;
    View view;
    ImageView ivNoAds;
    LottieAnimationView animation;
    int Permission;
    /**
     * The token from the last shareToken call, kept so the 285 credential result can open its QR
     * screen.
     */
    TokenClass token;
    RelativeLayout relUnProtect;

    /**
     * Time in milliseconds when the rating prompt was last declined or interrupted, mirrored in
     * the DATE_FIRST_LAUNCH_RATE preference. showRatingDialog waits 3 days after it.
     */
    public static Long date_firstLaunch_rate;
    TextView tvMainGuide;
    RatingDialog ratingDialog;
    /**
     * True while the add-options menu is expanded. Every path that closes the menu resets it.
     */
    Boolean isOpen =false;
    Animation fab_close,fab_open,fab_clock,fab_anticlock;
    ManuallyTokenAdapter manuallyTokenAdapter;
    /** One drag and swipe handler for the list; attaching it to the same list again does nothing. */
    final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragDropItemCallback(this));
    SearchView search_text;
    /**
     * Built in a field initializer, so it exists from construction. Only the gallery option
     * launches through it.
     */
    public final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    /**
     * Repeats the backup-banner check from initFindId so the banner reflects a backup done while
     * the fragment was paused. setRecycleAdapter restarts the loader so the list reloads when the
     * user returns. Purchase state can only hide the ad views here, never show them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharePrefUtil.getInstance().getBoolean("isBackup")){
            relUnProtect.setVisibility(View.GONE);
        }else {
            relUnProtect.setVisibility(View.VISIBLE);
        }
        setRecycleAdapter();
        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()) {
            ivNoAds.setVisibility(View.GONE);
            adFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TAG", "onStop: =====");
    }
    /**
     * setLanguage runs before super.onCreate. Bus registration here lets onTokenUriReceived
     * receive CodeTokenEvent posts, and onDestroy unregisters it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AdsMbConst.setLanguage(getActivity());
        super.onCreate(savedInstanceState);
        AppMainClass.getBus().register(this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Order matters here. initFindId must bind the views that setRecycleAdapter and the listeners
     * use, and listRestoreState must set showHidden before setRecycleAdapter asks getLoaderId
     * which loader to start. A banner failure is caught so the list still builds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.home_fragment, container, false);
        adFrameLayout = view.findViewById(R.id.adFrameLayout);
        adsDetailSaved = new AdsMbSPClass(getActivity());
        initFindId(view);

        try {
            SplashActivity.getAdsConstant().loadBanner(getActivity(), adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initAnimation();
        listRestoreState(savedInstanceState);
        setRecyclerLayoutManager();
        setRecycleAdapter();
        initDataListener();
        return view;
    }

    /**
     * Gates the "do you like the app" prompt on two time windows. The "current_date" stamp is
     * written on the first call only, and the prompt can appear only within 15 days of it
     * (1,296,000,000 ms). It also needs more than 3 days (259,200,000 ms) since
     * date_firstLaunch_rate, whose default of 0 lets the first check pass.
     */
    private void showRatingDialog() {
        date_firstLaunch_rate = SharePrefUtil.getInstance().getLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE,0);
        if (SharePrefUtil.getInstance().getLong("current_date") == 0){
            SharePrefUtil.getInstance().putLong("current_date", System.currentTimeMillis());
        }

        // Example: if the stamp was set 10 days ago and the prompt was last declined 4 days ago,
        // both tests pass and the dialog shows. At 16 days the outer test fails and no prompt ever
        // shows again.
        if (System.currentTimeMillis() < SharePrefUtil.getInstance().getLong("current_date") + (15 * 24 * 60 * 60 * 1000L)){
            if (System.currentTimeMillis() > date_firstLaunch_rate + (3 * 24 * 60 * 60 * 1000L)){

                showDoYouLikeAppDialog();

            }
        }

    }
    /**
     * Stored in the dialog field so onPause can dismiss it. It cannot be cancelled by back or
     * outside taps, so the user must pick one of the two buttons.
     */
    public void showDoYouLikeAppDialog() {
        dialog = new Dialog(requireContext());
        // No title and a transparent window background, so only the layout's own background
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_like);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        LinearLayout cancelLayout = dialog.findViewById(R.id.lin_cancel);
        LinearLayout yesLayout = dialog.findViewById(R.id.lin_yes);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stamps the current time, so showRatingDialog waits another 3 days
                // before prompting again.
                dialog.dismiss();
                SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", true);
                date_firstLaunch_rate = System.currentTimeMillis();
                SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE,date_firstLaunch_rate);

            }
        });

        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting opens RatingDialog without updating the timestamp. Only onPause, which
                // still sees the field set, records a time for this path.
                dialog.dismiss();
                ratingDialog = new RatingDialog(requireActivity());
                ratingDialog.show();
                SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", true);

            }
        });

        dialog.show();
    }


    /**
     * Binds the views and sets their starting state. The add-options menu starts collapsed, the
     * no-ads button shows only without a lifetime purchase or subscription, and the backup banner
     * shows until the "isBackup" preference is true.
     */
    public void initFindId(View view) {
        rvTokenItem = view.findViewById(R.id.recycler_token_item);
        llTokenList = view.findViewById(R.id.llDisplayTokenList);
        llNoTokenList = view.findViewById(R.id.llNoTokenItem);
        ivNoCode = view.findViewById(R.id.ivNoCode);
        fbAddManual = view.findViewById(R.id.fbAddManual);
        iv2fGuide = view.findViewById(R.id.iv2fGuide);
        tvMainGuide = view.findViewById(R.id.tvMainGuide);
        llOption = view.findViewById(R.id.llOption);
        llAddManual = view.findViewById(R.id.llAddManual);
        llScanQR = view.findViewById(R.id.llScanQR);
        llGallery = view.findViewById(R.id.llGallery);
        llMainLayout = view.findViewById(R.id.llMainLayout);

        search_text = view.findViewById(R.id.search_text);
        ivNoAds = view.findViewById(R.id.ivNoAds);

        relUnProtect=view.findViewById(R.id.relUnProtect);
        animation = view.findViewById(R.id.animation);
        llOption.setVisibility(View.GONE);
        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()) {
            ivNoAds.setVisibility(View.GONE);
        } else {
            ivNoAds.setVisibility(View.VISIBLE);
        }
        if (SharePrefUtil.getInstance().getBoolean("isBackup")){
            relUnProtect.setVisibility(View.GONE);
        }else {
            relUnProtect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the open and close animations and the two FAB rotation animations. The FAB and option
     * handlers reuse them on every menu toggle.
     */
    public void initAnimation() {
        fab_close = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_rotate_anticlock);
    }

    /**
     * Runs from onCreateView and on every onResume. Each run builds a fresh observer and restarts
     * the loader, so the query is rerun rather than reused from a cached cursor.
     */
    private void setRecycleAdapter() {
        touchHelper.attachToRecyclerView(rvTokenItem);
        Log.e("=======", "====");
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // With zero rows, the exit prompt is enabled and the "Token" flag cleared, and the
                // rating flag is reset so the prompt logic starts over. During a search with no
                // matches, the empty list is shown instead of the empty-state view. For example,
                // searching "xyz" with no matches keeps the list visible.
                if (manuallyTokenAdapter.getTokenCount() == 0) {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", true);
                    adsDetailSaved.savedBooleanSharedPreferences("Token", false);
                    SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", false);

                    if (isSearch) {
                        llNoTokenList.setVisibility(View.GONE);
                        animation.setVisibility(View.GONE);
                        llTokenList.setVisibility(View.VISIBLE);

                    } else {
                        llNoTokenList.setVisibility(View.VISIBLE);
                        animation.setVisibility(View.VISIBLE);
                        llTokenList.setVisibility(View.GONE);
                    }
                } else {
                    // With at least one row, the exit prompt is disabled, the "Token" flag is set
                    // and the list view is shown.
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", false);
                    adsDetailSaved.savedBooleanSharedPreferences("Token", true);
                    llNoTokenList.setVisibility(View.GONE);
                    animation.setVisibility(View.GONE);
                    llTokenList.setVisibility(View.VISIBLE);
                }
            }
        };

        // The static isGoogleExport flag is consumed once here. It triggers the rating check and
        // is then cleared, so later resumes skip it.
        if (GenerateTokenScreen.isGoogleExport){
            showRatingDialog();
            GenerateTokenScreen.isGoogleExport=false;
        }

        getLoaderManager().restartLoader(getLoaderId(), null, this);

    }

    private void initDataListener() {
        // Tapping the expanded menu's backdrop collapses it the same way the FAB does.
        llOption.setOnClickListener(v -> {
            if (isOpen) {
                llOption.setVisibility(View.GONE);
                llMainLayout.setVisibility(View.GONE);
                fbAddManual.startAnimation(fab_anticlock);
                isOpen = false;
            }
        });

        iv2fGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_twoFa_guideBtnClick");

                startActivity(new Intent(getActivity(), TwoFactorAuthSocialScreen.class));


            }

        });
        tvMainGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_3", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_twoFa_guideBtnClick");

                startActivity(new Intent(getActivity(), TwoFactorAuthSocialScreen.class));


            }

        });
        // Toggles the add-options menu and rotates the FAB. The three option listeners are
        // attached inside this handler, so they exist only after the first FAB tap, and each tap
        // replaces them with new instances.
        fbAddManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    llOption.setVisibility(View.GONE);
                    llMainLayout.setVisibility(View.GONE);
                    fbAddManual.startAnimation(fab_anticlock);
                    isOpen = false;
                } else {
                    llOption.setVisibility(View.VISIBLE);
                    llMainLayout.setVisibility(View.VISIBLE);
                    fbAddManual.startAnimation(fab_clock);

                    isOpen = true;
                }
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_4", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_add_manualBtnClick");
                llScanQR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppMainClass.getInstance().clickLogFirebaseEvent("Click_5", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_scanqrbtnClick");
                        // Without camera permission, this asks for it under request code 1, and
                        // onRequestPermissionsResult opens the scanner once it is granted.
                        if (!checkCameraPermission()) {
                            requestCameraPermission();
                        } else {
                            Intent intent = new Intent(HomeFragment.this.getContext(), BarcodeScanScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 283 routes the scanner's "ExtraQr" result through
                            // onActivityResult into a CodeTokenEvent.
                            startActivityForResult(intent, 283);


                            // The interstitial alternation described on adManualButtonInterShow.
                            // Ad errors are swallowed so the scan still proceeds.
                            if (!adManualButtonInterShow) {
                                adManualButtonInterShow = true;
                            } else {
                                if (adManualButtonInterShow) {
                                    try {
                                        SplashActivity.getAdsConstant().Show_Inter(getActivity());
                                    } catch (Exception e) {

                                    }
                                    adManualButtonInterShow = false;
                                }
                            }

                        }
                        // The menu collapses whether or not permission was granted, so a denial
                        // also leaves the menu closed.
                        llOption.setVisibility(View.GONE);
                        llMainLayout.setVisibility(View.GONE);
                        fbAddManual.startAnimation(fab_anticlock);
                        isOpen = false;
                    }
                });
                llAddManual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppMainClass.getInstance().clickLogFirebaseEvent("Click_6", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_addManualbtnClick");
                        Intent intent = new Intent(getActivity(), AddManualTokenScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        llOption.setVisibility(View.GONE);
                        llMainLayout.setVisibility(View.GONE);
                        fbAddManual.startAnimation(fab_anticlock);
                        isOpen = false;
                        // The same alternation as the scan option. Because the flag is static and
                        // shared, a scan press followed by a manual press counts as two presses.
                        if (!adManualButtonInterShow) {
                            adManualButtonInterShow = true;
                        } else {
                            if (adManualButtonInterShow) {
                                try {
                                    SplashActivity.getAdsConstant().Show_Inter(getActivity());
                                } catch (Exception e) {

                                }
                                adManualButtonInterShow = false;
                            }
                        }
                    }
                });
                llGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppMainClass.getInstance().clickLogFirebaseEvent("Click_7", HomeFragment.this.getClass().getSimpleName(), HomeFragment.this.getClass().getSimpleName() + "_gallerybtnClick");

                        // The media permission needed depends on the API level. A missing
                        // permission is requested under code 20, whose grant handler opens the
                        // gallery through startActivityForResult instead of this launcher.
                        if(!checkMediaPermission()){
                            requestMediaPermission();
                        }else {
                            Intent intent = new Intent(getActivity(), GalleryScreen.class);
                            // The callback ignores the result code and acts only on a non-null
                            // data intent. Its "ExtraQr" string goes onto the bus as a
                            // CodeTokenEvent, the same path a scan takes.
                            activityLauncher.launch(intent, result -> {
                                if (result.getData() != null) {
                                    AppMainClass.getBus().post(new CodeTokenEvent(result.getData().getStringExtra("ExtraQr")));
                                }
                            });

                            if (!adManualButtonInterShow) {
                                adManualButtonInterShow = true;
                            } else {
                                if (adManualButtonInterShow) {
                                    try {
                                        SplashActivity.getAdsConstant().Show_Inter(getActivity());
                                    } catch (Exception e) {

                                    }
                                    adManualButtonInterShow = false;
                                }
                            }
                        }
                        llOption.setVisibility(View.GONE);
                        llMainLayout.setVisibility(View.GONE);
                        fbAddManual.startAnimation(fab_anticlock);
                        isOpen = false;
                    }
                });

            }
        });
        search_text.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            // Every keystroke restarts the loader, and onCreateLoader reads the current text
            // straight from the view, so the search needs no stored state.
            @Override
            public boolean onQueryTextChange(String newText) {
                getLoaderManager().restartLoader(getLoaderId(), null, HomeFragment.this);

                return false;
            }
        });
        ivNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase screen gets its "isPurchaseSplashInter" flag as the string "false",
                // not a boolean.
                Intent i = new Intent(getActivity(), BillingPurchaseScreen.class);
                i.putExtra("isPurchaseSplashInter", "false");
                startActivity(i);
            }
        });
        // Hands off to the host's backup screen. The cast requires the host activity to be
        // GenerateTokenScreen.
        relUnProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_8", HomeFragment.this.getClass().getSimpleName(), "unprotectBtnClick");
                ((GenerateTokenScreen) getActivity()).callBackupFrag();
            }
        });
    }
    /**
     * API 33 (TIRAMISU) and later check READ_MEDIA_IMAGES, and earlier versions check
     * READ_EXTERNAL_STORAGE. Both are the same permissions requestMediaPermission asks for.
     */
    private boolean checkMediaPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED){
                return false;
            }else {
                return true;
            }
        }else {
            if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                return false;
            }else {
                return true;
            }
        }
    }
    /**
     * Both branches use request code 20, which onRequestPermissionsResult matches to open the
     * gallery.
     */
    private void requestMediaPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            String []permissions = {Manifest.permission.READ_MEDIA_IMAGES};
            requestPermissions(permissions,20);
        }else {
            String []permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions,20);
        }
    }

    /**
     * Fills showHidden and Permission from the bundle only while they are still unset, so values
     * set before view creation win. A missing "arg_hidden" key reads as false.
     */
    private void listRestoreState(@Nullable Bundle savedState) {
        if (savedState != null) {
            if (showHidden == null) {
                showHidden = savedState.getBoolean("arg_hidden");
            }
            if (Permission == 0) {
                Permission = savedState.getInt("perm_for", 0);
            }
        }
    }

    /**
     * A one-column grid, rebuilt on configuration changes so the list gets a fresh layout manager.
     */
    private void setRecyclerLayoutManager() {
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvTokenItem.setLayoutManager(mLayoutManager);
    }

    /**
     * Queries the provider with no filter, so hidden tokens are included. This lets the duplicate
     * check in onTokenUriReceived catch tokens the list is currently hiding.
     */
    private List<TokenClass> getAllTokensFromDatabase() {
        Cursor cursor = cupboard().withContext(getNonNullActivity()).query(ProviderToken.GENERATE_TOKEN_URI, TokenClass.class).getCursor();
        return cupboard().withCursor(cursor).list(TokenClass.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRecyclerLayoutManager();
    }


    /**
     * Id 1 means hidden rows are included, and id 0 means they are filtered out. Switching ids
     * makes restartLoader build a separate loader.
     */
    public int getLoaderId() {
        return (showHidden != null && showHidden) ? 1 : 0;
    }

    /**
     * Shares need device-credential confirmation until TokenUserAuthorized is set. The token is
     * saved first so the 285 result can open it, and the early return leaves the QR screen to
     * onActivityResult.
     */
    @Override
    public void shareToken(TokenClass clicked) {
        token = clicked;
        if (!TokenUserAuthorized && getActivity() != null && isAdded()) {
            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.dialog_keyguard_share));
                // createConfirmDeviceCredentialIntent returns null when the device has no secure
                // lock, and in that case the QR screen opens directly.
                if (intent != null) {
                    startActivityForResult(intent, 285);
                    return;
                }
            }
        }
        openQrDisplayScreen(clicked);
    }

    /**
     * Called for each step of a drag and moves the row in the adapter only. Persisting the order
     * waits for onItemMoveComplete.
     */
    @Override
    public void onItemMove(int from, int to) {
        if (from != to) {
            manuallyTokenAdapter.tokenReorderItem(from, to);
        }
    }

    @Override
    public void onItemMoveStarted(int position) {

    }

    /**
     * A drop at its starting position writes nothing. Otherwise the adapter saves the new order,
     * and the value it returns plus one becomes the PREF_KEY_TOKEN_COUNT used as the next new
     * token's sort order.
     */
    @Override
    public void onItemMoveComplete(int from, int to) {
        if (from != to) {
            int newInsertOrder = manuallyTokenAdapter.saveNewTokenSortOrder();
            getPrefs().edit().putInt(AdsMbConst.PREF_KEY_TOKEN_COUNT, newInsertOrder + 1).apply();
        }
    }

    @Override
    public void onToggleHiddenItems(@NonNull Boolean newShowHiddenItems) {
        toggleHidden(newShowHiddenItems);
    }

    /**
     * Reads the host activity's preferences, so the host must be GenerateTokenScreen. The token
     * counter lives there, not in SharePrefUtil.
     */
    private SharedPreferences getPrefs() {
        return ((GenerateTokenScreen) getNonNullActivity()).getPreferences();
    }

    /**
     * Changes showHidden before restarting, because getLoaderId derives the id to restart from it.
     */
    private void toggleHidden(boolean newShowHidden) {
        showHidden = newShowHidden;
        getLoaderManager().restartLoader(getLoaderId(), null, this);

    }

    /**
     * Builds the filter from the loader id and the search text. With id 0 and query "bank", the
     * filter becomes "hidden=0 AND (label LIKE ? OR issuer_int LIKE ? OR issuer_ext LIKE ?)" with
     * "%bank%" bound three times. With id 1 and no query, it stays null and every row loads,
     * always ordered by sortOrder.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String whereClause = null;
        String[] params = null;
        String query= search_text.getQuery().toString();

        if (id != 1) {
            whereClause = "hidden=0";
        }
        // isSearch is set here, before the load finishes, so the observer's empty-result check
        // sees the current search state.
        isSearch = false;
        if (!query.isEmpty()) {
            whereClause = whereClause == null ? "" : whereClause + " AND ";
            whereClause += "(label LIKE ? OR issuer_int LIKE ? OR issuer_ext LIKE ?)";

            // The text is bound as parameters, not spliced into the SQL. % and _ typed by the user
            // still act as LIKE wildcards.
            params = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%"};
            isSearch = true;

        }

        return new CursorLoader(getNonNullActivity(), ProviderToken.GENERATE_TOKEN_URI, null, whereClause, params, "sortOrder ASC");
    }

    /**
     * Returns getActivity(). The assert checks for null only when assertions are enabled.
     */
    @NonNull
    private Activity getNonNullActivity() {
        Activity activity = getActivity();
        assert activity != null;
        return activity;
    }

    /**
     * pos indexes the full, unfiltered list, which the caller has already checked contains tc.
     * That index is used directly only when hidden rows are shown. A hidden token while hiding is
     * active switches the view to show hidden rows instead of scrolling. Otherwise the position is
     * looked up again in the adapter's filtered cursor and applied only if found.
     */
    private void scrollToToken(TokenClass tc, List<TokenClass> tokens) {
        int pos = tokens.indexOf(tc);
        boolean isHidden = tokens.get(pos).isHidden();
        if (showHidden != null && showHidden) {
            rvTokenItem.scrollToPosition(pos);
            return;
        }
        if (isHidden) {
            toggleHidden(true);
            return;
        }
        Cursor allTokenCursor = manuallyTokenAdapter.getTokenCursor();
        // Rewinds the adapter's shared cursor before cupboard reads it into a list.
        allTokenCursor.moveToFirst();
        List<TokenClass> allToken = cupboard().withCursor(allTokenCursor).list(TokenClass.class);
        int allTokenPos = allToken.indexOf(tc);
        if (allTokenPos >= 0) {
            rvTokenItem.scrollToPosition(allTokenPos);
        }
    }

    /**
     * The first load creates the adapter, registers the current observer and calls onChanged by
     * hand, since registering does not fire for data already present. Later loads swap the cursor
     * and notify, which fires the registered observer.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (manuallyTokenAdapter == null) {
            manuallyTokenAdapter = new ManuallyTokenAdapter(getActivity(), this, data);
            rvTokenItem.setAdapter(manuallyTokenAdapter);
            manuallyTokenAdapter.registerAdapterDataObserver(adapterDataObserver);
            adapterDataObserver.onChanged();
        } else {
            manuallyTokenAdapter.swapCursor(data);
            manuallyTokenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the token as a Parcelable extra under "qr_token". It does nothing when the fragment is
     * detached, which covers a credential result arriving late.
     */
    private void openQrDisplayScreen(TokenClass tk) {
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getContext(), TokenQrDisplayScreen.class);
            intent.putExtra("qr_token", (Parcelable) tk);
            getContext().startActivity(intent);
        }
    }

    /**
     * Detaches the adapter from the cursor the loader is releasing, so no rows read from it
     * afterwards. It is skipped when the adapter was never created or the fragment has left its
     * activity.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (manuallyTokenAdapter == null || getActivity() == null || !isAdded()) {
            return;
        }
        manuallyTokenAdapter.swapCursor(null);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Writes or updates the token row through the provider. It is a no-op once the fragment is
     * detached.
     */
    @Override
    public void saveToken(TokenClass tc) {
        if (getActivity() != null) {
            cupboard().withContext(getActivity()).put(ProviderToken.GENERATE_TOKEN_URI, tc);
        }
    }

    /**
     * Deletes the token row through the provider. It is a no-op once the fragment is detached.
     */
    @Override
    public void deleteToken(TokenClass tc) {
        if (getActivity() != null) {
            cupboard().withContext(getActivity()).delete(ProviderToken.GENERATE_TOKEN_URI, tc);
        }
    }

    /**
     * A swipe hides the token rather than deleting it. A null token at that position is ignored.
     */
    @Override
    public void onItemDismiss(int position) {
        TokenClass tc = manuallyTokenAdapter.getToken(position);
        if (tc != null) {
            manuallyTokenAdapter.setHiddenState(tc, position, true);
        }
    }

    /**
     * Per-instance flag that limits the rating check from added tokens to once per fragment
     * instance.
     */
    private boolean isDialogShown = false;
    @Subscribe
    public void onTokenUriReceived(CodeTokenEvent event) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        try {
            TokenClass tc = new TokenClass(event.uri);
            List<TokenClass> tokens = getAllTokensFromDatabase();
            // A duplicate, judged by TokenClass equality against all stored rows including hidden
            // ones, is shown to the user and not written again.
            if (tokens.contains(tc)) {
                scrollToToken(tc, tokens);
                Toast toast = Toast.makeText(getContext(), R.string.toast_duplicate, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // next is read from the counter that onItemMoveComplete also writes, so a new token
            // sorts after the current last one. For example, with a counter of 5 the token gets
            // sortOrder 5 and the counter becomes 6.
            int next = getPrefs().getInt(AdsMbConst.PREF_KEY_TOKEN_COUNT, 0);
            // An id of 0 or more reuses that database id, so the put writes to that row and keeps
            // its sort order. An id of -1 or less inserts a new row placed after all the others.
            if (event.id > -1) {
                tc.setDatabaseId(event.id);
                cupboard().withContext(getActivity()).put(ProviderToken.GENERATE_TOKEN_URI, tc);
            } else {
                tc.setSortOrder(next);
                getPrefs().edit().putInt(AdsMbConst.PREF_KEY_TOKEN_COUNT, next + 1).apply();
                cupboard().withContext(getActivity()).put(ProviderToken.GENERATE_TOKEN_URI, tc);
            }
            if (manuallyTokenAdapter != null) {
                manuallyTokenAdapter.notifyDataSetChanged();
            }
            // When auto-backup is on, defaulting to GenerateTokenScreen.isSwitchAutoBackup if the
            // preference is unset, the last signed-in account (null if none) goes to the host
            // before the backup runs. This requires the host to be GenerateTokenScreen.
            if (SharePrefUtil.getInstance().getBoolean("isSwitchAutoBackupKey", GenerateTokenScreen.isSwitchAutoBackup)) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                ((GenerateTokenScreen) getActivity()).onGoogleSignedInSuccess(account);
                new BackupRestoreFragment().BackupProcessMethod(getActivity(), ((GenerateTokenScreen) getActivity()).repository, ((GenerateTokenScreen) getActivity()).adMobDataGet);

            }
            // The exit flag is taken from the adapter's current cursor count, which is read before
            // any reload picks up the newly written row.
            if (manuallyTokenAdapter != null) {
                if (manuallyTokenAdapter.getTokenCount() > 0) {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", false);
                } else {
                    adsDetailSaved.savedBooleanSharedPreferences("isExitShow", true);
                }

                // Show the rating dialog only if it hasn't been shown yet
                if (!isDialogShown && !GenerateTokenScreen.isGoogleExport) {
                    showRatingDialog();
                    isDialogShown = true;
                }
            }


            Log.e("TAG", "onTokenUriReceived: "+getAllTokensFromDatabase() );
            Toast toast = Toast.makeText(getContext(), R.string.token_added, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } catch (MalformTokenExcept e) {
            e.printStackTrace();
            Log.e("MalformTokenExcept", "MalformTokenExcept: "+e.getMessage() );
            Toast toast = Toast.makeText(getContext(), R.string.invalid_token, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 284) {
            TokenUserAuthorized = true;
        } else if (requestCode == 285) {
            TokenUserAuthorized = true;
            openQrDisplayScreen(token);
        }
        if (resultCode == Activity.RESULT_CANCELED || requestCode != 283 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The bus post is deferred to a later turn of the main looper, after onActivityResult has
        // returned. data is non-null here only if the scanner or gallery returned an intent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AppMainClass.getBus().post(new CodeTokenEvent(data.getStringExtra("ExtraQr")));
            }
        });
    }

    /**
     * Camera permission check paired with request code 1.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;}

    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA},1);}

    /**
     * Code 1, when granted, opens the scanner and collapses the menu. Code 20, when granted, opens
     * the gallery under 283. A denial or an empty result array does nothing, and neither path
     * counts toward the interstitial alternation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getContext(), BarcodeScanScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 283);
                llOption.setVisibility(View.GONE);
                llMainLayout.setVisibility(View.GONE);
                fbAddManual.startAnimation(fab_anticlock);
                isOpen = false;
            }
        }else if(requestCode == 20){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(getActivity(), GalleryScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Its "ExtraQr" comes back through the scan request's path (283).
                startActivityForResult(intent, 283);

            }
        }
    }
    /**
     * Unregisters from the bus to match onCreate. Unregistering an observer that is not registered
     * throws IllegalStateException, which the catch absorbs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMainClass.getBus().unregister(this);
        try {
            if (manuallyTokenAdapter!=null){
                manuallyTokenAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
///////////////// rating in app ///////////////
    float ratingSelect = 0;
    /**
     * Routes by star value when send is tapped. 4 or more opens the store page, anything from
     * above 0 to below 4 (such as 3.5) opens email feedback, and 0 shows a toast and leaves the
     * dialog open.
     */
    public void show_rating_dialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_star_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        RatingBar ratingBar = dialog.findViewById(R.id.bt_ratingBar);
        TextView bt_ratingSend = dialog.findViewById(R.id.bt_ratingSend);
        ImageView closeImage = dialog.findViewById(R.id.img_close);
        LinearLayout bt_ratingSend_btn = dialog.findViewById(R.id.bt_ratingSend_btn);
        bt_ratingSend_btn.setOnClickListener(view -> {
            if (ratingSelect >= 4) {
                open_play_store_for_rating(activity);
                dialog.dismiss();
            } else if (ratingSelect > 0) {
                send_email_feedback();
                dialog.dismiss();
            } else {
                Toast.makeText(activity, R.string.select_5_star_rating, Toast.LENGTH_SHORT).show();
            }
        });

        bt_ratingSend.setText("Rate Us");
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Keeps ratingSelect and the button label in step. For example, a 4.5 rating sets "Rate us
        // on Google Play".
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                try {
                    if (rating >= 4) {
                        ratingSelect = rating;
                        bt_ratingSend.setText("Rate us on Google Play");

                    } else if (rating > 0) {
                        ratingSelect = rating;
                        bt_ratingSend.setText("Give Us Feedback");


                    } else if (rating == 0) {
                        ratingSelect = rating;
                        bt_ratingSend.setText("Rate Us");

                    }
                } catch (Exception e) {
                    Utils.logError(e);
                }
            }
        });
        dialog.show();


    }

    /**
     * Tries the store app's market scheme first and falls back to the store's web page when no app
     * handles it. Any other failure is only logged.
     */
    private void open_play_store_for_rating(Activity activity) {
        try {

            String packageName = activity.getPackageName();

            Intent ratingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

            try {
                startActivity(ratingIntent);

            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
            Utils.logError(e);
        }

    }


    /**
     * The ACTION_SENDTO mailto selector limits the chooser to email apps while ACTION_SEND carries
     * the recipient and subject. The subject is the subject_email format string filled with the
     * app name.
     */
    private void send_email_feedback() {
        try {
            String subject = String.format(getResources().getString(R.string.subject_email), getResources().getString(R.string.app_name));
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setSelector(selectorIntent);
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Leaving the screen counts as a decline for each prompt that was ever created. It records the
     * time so the 3-day wait restarts, and dismisses the dialog. Both fields stay set after their
     * first show, so every later pause stamps the time again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(ratingDialog!=null){
            SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", true);
            date_firstLaunch_rate = System.currentTimeMillis();
            SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE,date_firstLaunch_rate);
            ratingDialog.dismiss();
        } if(dialog!=null){
            SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", true);
            date_firstLaunch_rate = System.currentTimeMillis();
            SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE,date_firstLaunch_rate);

            dialog.dismiss();
        }
    }
}
