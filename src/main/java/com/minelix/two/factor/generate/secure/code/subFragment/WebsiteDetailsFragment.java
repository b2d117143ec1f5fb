/*
 * Read-only view of one stored website entry. getWebsite loads the WebsiteModel whose id comes
 * from the fragment arguments, initData fills the text views with its fields after decrypting the
 * password, and the click listeners reuse that same model and the displayed text. The rows open
 * the stored URL through a view intent and copy the shown username or decrypted password to the
 * clipboard. The date line shows today's date at view creation, not a value taken from the model.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.NoteWebsiteAesCrypt;
import com.minelix.two.factor.generate.secure.code.clickListener.CreateWebsiteEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WebsiteDetailsFragment extends Fragment {
    TextView tvWebsiteDate, tvDesc, tvPwd, tvUsername, tvWebsite;
    ImageView ivShowImg;
    private NoteWebsiteDbService noteWebsiteDbService;
    private NoteWebsiteAesCrypt websiteAesCrypt;
    CreateWebsiteEvent createWebsiteEvent;
    RelativeLayout rlOpenWeb, rlCopyPwd, rlCopyUsername;
    int websiteId;
    WebsiteModel websiteModel;

    public WebsiteDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.website_details_fragment, container, false);
        initFindViewById(view);
        // The model is loaded before initData and kept in a field, because the open-URL handler
        // reads it later.
        websiteModel = getWebsite();
        initData(websiteModel);
        initClickListener();
        return view;
    }

    private void initFindViewById(View view) {
        tvWebsiteDate = view.findViewById(R.id.tvEditWebDate);
        ivShowImg = view.findViewById(R.id.ivShowImg);
        tvPwd = view.findViewById(R.id.tvPwd);
        tvUsername = view.findViewById(R.id.tvUsername);
        tvDesc = view.findViewById(R.id.tvDesc);
        tvWebsite = view.findViewById(R.id.tvEditWebsite);
        rlOpenWeb = view.findViewById(R.id.rlOpenWeb);
        rlCopyPwd = view.findViewById(R.id.rlCopyPwd);
        rlCopyUsername = view.findViewById(R.id.rlCopyUsername);
    }

    private void initData(WebsiteModel websiteModel) {
        // Fields are set in order, so an exception, for example from decryption or a null model,
        // is printed and leaves every field after the failing one unset.
        try {
            websiteAesCrypt = new NoteWebsiteAesCrypt(getActivity());
            tvWebsite.setText(websiteModel.getStrName());
            tvUsername.setText(websiteModel.getStrLogin());
            // The text view holds the decrypted password, and masking depends only on the view's
            // transformation method.
            tvPwd.setText(websiteAesCrypt.txtToDecrypt(websiteModel.getStrPwd()));
            tvDesc.setText(websiteModel.getDescription());
            // Two leading spaces pad the formatted date.
            tvWebsiteDate.setText("  " + getcurrentDateAndTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time with the pattern "dd MMM": a two-digit day, a space, then the short
     * month name in the default locale.
     */
    public static String getcurrentDateAndTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
        return simpleDateFormat.format(date);
    }

    private void initClickListener() {
        ivShowImg.setOnClickListener(view -> showPassword());
        rlOpenWeb.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_openWebUrlClick");
            openWebUrl(websiteModel);
        });

        rlCopyPwd.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_copyPwdClick");
            // Copies the displayed text, which is the decrypted password rather than the stored
            // encrypted value.
            copyPwdUsername(tvPwd.getText().toString());
            Toast.makeText(getActivity(), "Copy Password", Toast.LENGTH_SHORT).show();
        });

        rlCopyUsername.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "_copyUsernameClick");
            copyPwdUsername(tvUsername.getText().toString());
            Toast.makeText(getActivity(), "Copy UserName", Toast.LENGTH_SHORT).show();
        });

    }

    private WebsiteModel getWebsite() {
        // Bundle.getInt returns 0 when the "id" key is missing, so in that case the lookup uses id
        // 0.
        websiteId = getArguments().getInt("id");
        noteWebsiteDbService = new NoteWebsiteDbService(getActivity());
        return noteWebsiteDbService.getWebsiteById(websiteId);
    }

    /**
     * Removes the mask and restores it after 1000 ms on the current thread's looper, the same way
     * the create form does.
     */
    public void showPassword() {
        tvPwd.setTransformationMethod(null);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvPwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    private void openWebUrl(WebsiteModel websiteModel) {
        String stringUrl = websiteModel.getStrUrl();
        if (stringUrl!= null &&!stringUrl.contains("http://") && !stringUrl.contains("https://")) {
            stringUrl = "http://" + stringUrl;
        }
        Uri uri = Uri.parse(stringUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void copyPwdUsername(String name) {
        // Replaces the primary clipboard clip with a plain-text clip labelled "label".
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", name);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the callback in createWebsiteEvent, replacing any earlier one.
     */
    public void setListener(CreateWebsiteEvent createWebsiteEvent){
        this.createWebsiteEvent=createWebsiteEvent;
    }
}
