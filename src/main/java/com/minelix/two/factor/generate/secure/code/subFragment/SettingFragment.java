/*
 * Settings screen fragment that wires a list of rows to destinations: most rows log an analytics
 * click event through AppMainClass and then start another screen or call a PlayStoreLinkGo helper
 * with the host activity. onCreateView first fetches Google UMP consent information through
 * setDailogConsent, and only after that can isPrivacyOptionsRequired read it to decide whether the
 * privacy-settings row is shown. The remove-ads row is hidden whenever AdsMbConst reports a
 * lifetime purchase or a subscription, checked both at view creation and again in onResume. The
 * screenshot switch mirrors a flag stored in AppPref, and the privacy row reopens the consent form
 * and sends the app back to SplashActivity on success.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AppPref;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.PlayStoreLinkGo;
import com.minelix.two.factor.generate.secure.code.mainScreen.BillingPurchaseScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.GoogleExportScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.HelpCenterScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.ImportExportScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.LanguageSelectScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.PasswordScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.SplashActivity;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class SettingFragment extends Fragment {
    ImageView ivBack;
    RelativeLayout rl2fGuide, rlHowtoUse, rlShare, rlPrivacy, rlMoreApp, rlRate, rlLanguage, rlPwdManager, rlNoAds, rlPrivacySetting, rlTerms, rlAllowScreenShot, rlImportExport, rlHowToImportGoogleQr;
    SwitchCompat switch_allow_ss;

    /**
     * Assigned by setDailogConsent and read by isPrivacyOptionsRequired; it stays null until
     * setDailogConsent has run, so every read must come after that call.
     */
    ConsentInformation consentInformation;
    GenerateTokenScreen generateTokenScreen;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AdsMbConst.setLanguage runs with the host activity before super.onCreate, ahead of the
        // layout inflation in onCreateView.
        AdsMbConst.setLanguage(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        // Logs screen event "17" with this fragment's simple class name each time the view is
        // created.
        AppMainClass.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());
        generateTokenScreen = GenerateTokenScreen.getInstance();

        // Must run before the visibility check below, since it assigns consentInformation;
        // requestConsentInfoUpdate completes asynchronously, so that check sees whatever status
        // the SDK holds at that moment, not necessarily the result of this request.
        setDailogConsent();

        ivBack = view.findViewById(R.id.ivBack);
        rl2fGuide = view.findViewById(R.id.rl2fGuide);
        rlHowtoUse = view.findViewById(R.id.rlHowtoUse);
        rlShare = view.findViewById(R.id.rlShare);
        rlPrivacy = view.findViewById(R.id.rlPrivacy);
        rlMoreApp = view.findViewById(R.id.rlMoreApp);
        rlRate = view.findViewById(R.id.rlRate);
        rlLanguage = view.findViewById(R.id.rlLanguage);
        rlPwdManager = view.findViewById(R.id.rlPwdManager);
        rlNoAds = view.findViewById(R.id.rlNoAds);
        rlPrivacySetting = view.findViewById(R.id.rlPrivacySetting);
        rlTerms = view.findViewById(R.id.rlTerms);
        rlAllowScreenShot = view.findViewById(R.id.rlAllowScreenShot);
        switch_allow_ss = view.findViewById(R.id.switch_allow_ss);
        rlImportExport = view.findViewById(R.id.rlImportExport);
        rlHowToImportGoogleQr = view.findViewById(R.id.rlHowToImportGoogleQr);


        // Either flag alone hides the row; for example, a subscriber without a lifetime purchase
        // has isSubScribe true, so the row is GONE. onResume repeats this check.
        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()) {
            rlNoAds.setVisibility(View.GONE);
        } else {
            rlNoAds.setVisibility(View.VISIBLE);
        }
        // The row that opens the privacy options form through setReset is shown only when UMP
        // reports privacy options as REQUIRED.
        if (isPrivacyOptionsRequired()) {
            rlPrivacySetting.setVisibility(View.VISIBLE);
        } else {
            rlPrivacySetting.setVisibility(View.GONE);
        }
        // Listeners are attached only after every view field has been looked up, since initData
        // dereferences all of them.
        initData();
        return view;
    }

    /**
     * Attaches one listener per settings row; each handler calls getActivity at click time rather
     * than caching the activity.
     */
    private void initData() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_0", getClass().getSimpleName(), getClass().getSimpleName() + "_backBtnClick");
                // Finishes the host activity instead of popping the fragment, so the whole
                // settings screen closes.
                getActivity().finish();
            }
        });
        rl2fGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_twoFa_guideBtnClick");
                Intent intent = new Intent(getActivity(), TwoFactorAuthSocialScreen.class);
                startActivity(intent);
            }
        });
        rlHowtoUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "_how_to_useBtnClick");
                Intent intent = new Intent(getActivity(), HelpCenterScreen.class);
                startActivity(intent);
            }
        });

        rlLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_4", getClass().getSimpleName(), getClass().getSimpleName() + "_languageBtnClick");
                Intent intent = new Intent(getActivity(), LanguageSelectScreen.class);
                // The flag is sent as the string "false", not as a boolean, so the receiving
                // screen must read it as a string extra.
                intent.putExtra("isFirstTime", "false");
                startActivity(intent);
            }
        });


        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_5", getClass().getSimpleName(), getClass().getSimpleName() + "_share_with_friendBtnClick");
                PlayStoreLinkGo.onClickShare(getActivity());
            }
        });

        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_6", getClass().getSimpleName(), getClass().getSimpleName() + "_privacy_policyBtnClick");
                PlayStoreLinkGo.onClickPrivacy(getActivity());
            }
        });

        rlMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_7", getClass().getSimpleName(), getClass().getSimpleName() + "_more_appsBtnClick");
                PlayStoreLinkGo.onClickMoreApps(getActivity());
            }
        });

        rlRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_8", getClass().getSimpleName(), getClass().getSimpleName() + "_rate_usBtnClick");
                PlayStoreLinkGo.onClickRateUs(getActivity());
            }
        });

        rlPwdManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_9", getClass().getSimpleName(), getClass().getSimpleName() + "_password_managerBtnClick");
                Intent intent = new Intent(getActivity(), PasswordScreen.class);
                startActivity(intent);
            }
        });

        // Unlike the other navigation rows, this one logs no analytics event before opening the
        // purchase screen.
        rlNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BillingPurchaseScreen.class);
                // Passed as a string extra, like isFirstTime above.
                intent.putExtra("isPurchaseSplashInter", "false");
                startActivity(intent);
            }
        });

        rlPrivacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while the row is visible, that is, when isPrivacyOptionsRequired
                // returned true at view creation.
                setReset();
            }
        });

        rlTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreLinkGo.onClickTermsOfUse(requireContext());
            }
        });

        // The switch is seeded from the stored preference before its listener is attached, so this
        // initial setChecked does not trigger a write back.
        switch_allow_ss.setChecked(AppPref.isScreenshotAllowed(requireContext()));
        switch_allow_ss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is stored first, and only then is AdsMbConst.setScreenShotFlag
                // called with the host activity.
                AppPref.setScreenshotAllowed(requireContext(), isChecked);
                AdsMbConst.setScreenShotFlag(getActivity());
            }
        });


        rlImportExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_10", getClass().getSimpleName(), getClass().getSimpleName() + "_import_exportBtnClick");
                Intent intent = new Intent(getActivity(), ImportExportScreen.class);
                startActivity(intent);
            }
        });


        rlHowToImportGoogleQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_11", getClass().getSimpleName(), getClass().getSimpleName() + "_how_to_import_google_qrBtnClick");
                Intent intent = new Intent(getActivity(), GoogleExportScreen.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Compares the cached UMP privacy options status with REQUIRED, so both UNKNOWN and
     * NOT_REQUIRED yield false. It throws a NullPointerException if called before setDailogConsent
     * has assigned consentInformation.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Shows the UMP privacy options form; the callback runs once the form is dismissed or fails to
     * show.
     */
    public void setReset() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                getActivity(),
                formError -> {
                    // On error, the SDK message appears as a toast, the code and message are
                    // logged under tag "TAG", and the screen stays as it is.
                    if (formError != null) {
                        Toast.makeText(getActivity(), formError.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    } else {
                        // When the form closes without error, the app is sent back to
                        // SplashActivity.
                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        // setFlags replaces any existing flags with CLEAR_TASK, and the next two
                        // calls add to that value rather than overwrite it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The host activity is finished before the splash screen is started, so it
                        // does not remain behind it.
                        getActivity().finish();
                        startActivity(intent);
                    }
                });
    }


    /**
     * Requests a consent status update from UMP. Once that succeeds, the consent form is loaded
     * and shown only if the SDK says one is required.
     */
    public void setDailogConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation.requestConsentInfoUpdate(
                getActivity(), params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            getActivity(),
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    consentInformation.canRequestAds();
                                }
                            });
                },
                requestConsentError -> {
                    // A failed update is only logged: no form is shown and consentInformation
                    // keeps its previous status.
                    Log.w("TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so returning from BillingPurchaseScreen after a purchase
        // hides the row without recreating the view.
        if (AdsMbConst.isLifeTimePurchase() || AdsMbConst.isSubScribe()) {
            rlNoAds.setVisibility(View.GONE);
        } else {
            rlNoAds.setVisibility(View.VISIBLE);
        }
    }
}
