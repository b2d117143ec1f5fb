/*
 * Shows one stored website entry for editing and saves the changes back to the database.
 * onCreateView runs the steps in a fixed order: it finds the views, then loads the record whose id
 * is in the "id" argument, then fills the fields. The password is decrypted for display and
 * encrypted again before saving. A save only happens when every field passes validation. After it,
 * the fragment leaves through the activity's back action.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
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

public class WebsiteEditFragment extends Fragment {
    /**
     * Stored by setListener; nothing shown in this file reads it.
     */
    CreateWebsiteEvent createWebsiteEvent;
    RelativeLayout rlWebsiteEdit;
    ImageView ivShowPwd;
    NoteWebsiteDbService noteWebsiteDbService;
    WebsiteModel websiteModel;
    EditText edWebUrl, edWebPwd, edWebUsername, edWebDesc, edWebName;
    int websiteId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getWebsite must run before setWebsiteDataList, because it sets both noteWebsiteDbService
        // and websiteModel. initFindId must run first so the EditTexts exist before they are
        // filled.
        View view = inflater.inflate(R.layout.website_edit_fragment, container, false);
        initFindId(view);
        websiteModel = getWebsite();
        setWebsiteDataList();
        return view;
    }

    public void initFindId(View view) {
        edWebUrl = view.findViewById(R.id.edWebUrl);
        edWebPwd = view.findViewById(R.id.edWebPwd);
        edWebUsername = view.findViewById(R.id.edWebUsername);
        edWebDesc = view.findViewById(R.id.edWebDesc);
        edWebName = view.findViewById(R.id.edWebName);
        ivShowPwd = view.findViewById(R.id.ivShowPwd);
        rlWebsiteEdit = view.findViewById(R.id.rlWebsiteEdit);
    }

    /**
     * Any exception while decrypting or filling the fields is printed and then skipped. This
     * includes a null websiteModel. The listeners below are still attached in that case.
     */
    public void setWebsiteDataList() {
        try {
            NoteWebsiteAesCrypt wcrypt = new NoteWebsiteAesCrypt(getActivity());
            // The stored value is ciphertext, so it is decrypted before it is put in the visible
            // password field.
            String password = wcrypt.txtToDecrypt(websiteModel.getStrPwd());
            edWebName.setText(websiteModel.getStrName());
            edWebUsername.setText(websiteModel.getStrLogin());
            edWebPwd.setText(password);
            edWebUrl.setText(websiteModel.getStrUrl());
            edWebDesc.setText(websiteModel.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The save path validates the fields, encrypts the typed password, and copies all five
        // fields into the model loaded at start. It then updates the database and goes back. A
        // failure in any of these steps is printed and the screen stays open.
        rlWebsiteEdit.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_editWebsiteClick");
            if (isValidation()) {
                try {
                    NoteWebsiteAesCrypt wcrypt = new NoteWebsiteAesCrypt(getActivity());
                    String encryptedPassword = wcrypt.txtToEncrypt(getWebPassword());
                    websiteModel.setStrName(getWebName());
                    websiteModel.setStrLogin(getWebLogin());
                    websiteModel.setStrPwd(encryptedPassword);
                    websiteModel.setStrUrl(getWebUrl());
                    websiteModel.setDescription(getWebDescription());
                    noteWebsiteDbService.modifyWeb(websiteModel);
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ivShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_passwordShowClick");
                displayPassword();
            }
        });
    }

    /**
     * Bundle.getInt returns 0 when "id" is absent, so a missing argument looks up id 0.
     */
    private WebsiteModel getWebsite() {
        websiteId = getArguments().getInt("id");
        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());
        return noteWebsiteDbService.getWebsiteById(websiteId);
    }

    /**
     * A null transformation shows the text plainly. The posted Runnable masks it again after 1000
     * ms. Each tap schedules its own re-mask, so rapid taps re-mask once for each tap.
     */
    public void displayPassword() {
        edWebPwd.setTransformationMethod(null);
        // The no-argument Handler binds to the current thread's Looper, which here is the UI
        // thread that ran the click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                edWebPwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    /*mark missing or invalid fields with an error*/
    private boolean isValidation() {
        // Each empty field gets its own error, and so does a URL that fails isValidUrl. For
        // example, with only the name empty, only edWebName shows an error and the method returns
        // false.
        boolean isValid = true;
        if (getWebName().length() < 1) {
            edWebName.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            edWebUsername.setError(getString(R.string.login_err));
        }
        if (getWebPassword().length() < 1) {
            edWebPwd.setError(getString(R.string.password_err));
        }
        if (!WebsiteConstantsClass.isValidUrl(getWebUrl())) {
            edWebUrl.setError(getString(R.string.url_err));
        }
        if (getWebDescription().length() < 1) {
            edWebDesc.setError(getString(R.string.desc_err));
        }
        // This repeats the five checks above, so the result is false if any one of them failed.
        if (getWebName().length() <= 0 || getWebLogin().length() <= 0 ||
                getWebPassword().length() <= 0 || !WebsiteConstantsClass.isValidUrl(getWebUrl()) ||
                getWebDescription().length() <= 0) {
            isValid = false;
        }
        return isValid;
    }

    private String getWebUrl() {
        return edWebUrl.getText().toString();
    }

    private String getWebDescription() {
        return edWebDesc.getText().toString();
    }

    private String getWebName() {
        return edWebName.getText().toString();
    }

    private String getWebLogin() {
        return edWebUsername.getText().toString();
    }

    private String getWebPassword() {
        return edWebPwd.getText().toString();
    }

    public void setListener(CreateWebsiteEvent createWebsiteEvent) {
        this.createWebsiteEvent = createWebsiteEvent;
    }
}
