/*
 * Form fragment for adding a website login entry. It collects the name, login, password, URL and
 * description from edit texts, validates them, encrypts the password with NoteWebsiteAesCrypt and
 * stores the resulting WebsiteModel through NoteWebsiteDbService. The create button runs
 * isValidation first and calls createWebsite only when every required field passes. The password
 * field stays masked except for one second after the show icon is tapped.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.NoteWebsiteAesCrypt;
import com.minelix.two.factor.generate.secure.code.classUtils.WebsiteConstantsClass;
import com.minelix.two.factor.generate.secure.code.clickListener.CreateWebsiteEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;

public class WebsiteCreateFragment extends Fragment {
    EditText etWebsiteName, etWebsiteUsername, etWebsitePwd, etWebsiteUrl, etWebsiteDes;
    ImageView ivShow;
    RelativeLayout rlCreateWebsite;


    NoteWebsiteDbService noteWebsiteDbService;
    NoteWebsiteAesCrypt noteWebsiteAesCrypt;
    CreateWebsiteEvent createWebsiteEvent;

    public WebsiteCreateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.website_create_fragment, container, false);
        // The database service is built before the listeners are attached, since createWebsite
        // uses it on click.
        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());
        initFindId(view);
        initListerner();
        return view;
    }

    private void initFindId(View view) {
        etWebsiteName = view.findViewById(R.id.etWebsiteName);
        etWebsiteUsername = view.findViewById(R.id.etWebsiteUsername);
        etWebsitePwd = view.findViewById(R.id.etWebsitePwd);
        // The input type is plain text with no suggestions, so masking comes only from the
        // transformation method, which displayPassword toggles.
        etWebsitePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etWebsitePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etWebsiteUrl = view.findViewById(R.id.etWebsiteUrl);
        etWebsiteDes = view.findViewById(R.id.etWebsiteDes);
        ivShow = view.findViewById(R.id.ivShowPwd);
        rlCreateWebsite = view.findViewById(R.id.rlCreateWebsite);
    }

    private void initListerner() {
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPassword();
            }
        });
        rlCreateWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_createWebsiteClick");
                // Invalid input leaves the form open with the field errors set; valid input is
                // saved and a back press is sent to the host activity.
                if (isValidation()) {
                    createWebsite();
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Only the password is encrypted; the name, login, URL and description are stored as typed.
     * Any exception, for example from encryption or the insert, is printed and swallowed, so
     * nothing is saved and the user sees no message.
     */
    public void createWebsite() {
        try {
            noteWebsiteAesCrypt = new NoteWebsiteAesCrypt(getActivity());
            String strPwd = noteWebsiteAesCrypt.txtToEncrypt(getWebPassword());
            WebsiteModel websiteModel = new WebsiteModel();
            websiteModel.setStrName(getWebName());
            websiteModel.setStrLogin(getWebLogin());
            websiteModel.setStrPwd(strPwd);
            websiteModel.setStrUrl(getWebUrl());
            websiteModel.setDescription(getWebDescription());
            noteWebsiteDbService.addWebsite(websiteModel);
            getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failing field gets its own error, so several can show at once, and the method returns
     * true only when all four checks pass. Example: name "a", an empty login, password "x" and a
     * valid URL set only the login error and return false. The description is optional.
     */
    public boolean isValidation() {
        if (getWebName().length() < 1) {
            etWebsiteName.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            etWebsiteUsername.setError(getString(R.string.login_err));
        }
        if (getWebPassword().length() < 1) {
            etWebsitePwd.setError(getString(R.string.password_err));
        }
        if (!WebsiteConstantsClass.isValidUrl(getWebUrl())) {
            etWebsiteUrl.setError(getString(R.string.url_err));
        }
        if (getWebName().length() > 0 && getWebLogin().length() > 0
                && getWebPassword().length() > 0 && WebsiteConstantsClass.isValidUrl(getWebUrl())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unmasks the password at once and restores masking after 1000 ms through a Handler bound to
     * the current thread's looper.
     */
    public void displayPassword() {
        etWebsitePwd.setTransformationMethod(null);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                etWebsitePwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    private String getWebName(){
        return etWebsiteName.getText().toString();
    }

    private String getWebLogin(){
        return etWebsiteUsername.getText().toString();
    }

    private String getWebPassword(){
        return etWebsitePwd.getText().toString();
    }

    private String getWebUrl(){
        return etWebsiteUrl.getText().toString();
    }

    private String getWebDescription(){
        return etWebsiteDes.getText().toString();
    }

    /**
     * Stores the callback in createWebsiteEvent, replacing any earlier one.
     */
    public void setListener(CreateWebsiteEvent createWebsiteEvent){
        this.createWebsiteEvent=createWebsiteEvent;
    }
}
