/*
 * Builds an otpauth URI from a hand-filled form and posts it on the app bus as a CodeTokenEvent.
 * When the screen was opened with an "EditToken" extra, the event also carries the edited token's
 * database id. onCreate runs initFindId, which binds the views and sets the edit flag, and then
 * initListener, which sets both spinner adapters, prefills the form in edit mode and wires the
 * listeners. The chosen icon travels through the "iconName" preference: the icon dialog and the
 * edit prefill write it, the save reads it into the URI, and a new form or a finished save resets
 * it to "no". The type spinner decides whether the refresh field means a TOTP period or an HOTP
 * counter.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.PasswordTransformationMethod;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.classUtils.TxtSpinnerAdapter;
import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.dialog.ImageLogoDialog;
import com.minelix.two.factor.generate.secure.code.models.ImageModel;

import java.util.Locale;

public class AddManualTokenScreen extends BaseActivity {

    Spinner spinnerTokenType, spinnerAlgorithm;
    ImageView ivBack;
    RelativeLayout imgSaveToken, rl_advance_sec, layoutIcon;
    ImageView service_image;
    EditText etWebsiteName, etUserName, etSecretKey, etTokenRefreshTime;
    /**
     * Icon picker; its ClickGuide callback stores the chosen name under "iconName" and shows the
     * matching drawable.
     */
    private ImageLogoDialog imageLogoDialog;
    boolean isAdvanceHidden = true;
    TextView tvSecond, tvTokenRefresh;
    LinearLayout ll_advance_show;
    /**
     * The launching intent, read again at save time for the edited token; it is set to null after
     * a save and on back.
     */
    Intent intent;
    /**
     * True only when the launching intent has an "EditToken" extra; it selects the prefill and the
     * save event that carries a database id.
     */
    boolean isTokenEdit;
    /**
     * Set only by the edit prefill. When non-null it becomes the issuer before the colon in the
     * URI path and is inserted as is, while a new token puts the encoded website name there.
     */
    String IssuerIntName;
    /**
     * Last icon name picked in the dialog; the saved URI reads the "iconName" preference, not this
     * field.
     */
    String iconName;
    /**
     * The type position the refresh field's value belongs to: the edited token's type, then the
     * last one selected; -1 before any.
     */
    int tokenTypePosition = -1;
    /** 6 for a new token; an edit keeps the token's digit count. */
    int digits = 6;
    /**
     * Preference wrapper behind the "iconName" key, which the picker callback, the edit prefill
     * and the save all share.
     */
    AdsMbSPClass adsMbSPClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(AddManualTokenScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(AddManualTokenScreen.this);
        setContentView(R.layout.add_manual_token_screen);
        adsMbSPClass = new AdsMbSPClass(getApplicationContext());
        AppMainClass.getInstance().LogFirebaseEvent("10", getClass().getSimpleName());
        // initFindId sets isTokenEdit and binds the views that initListener uses, so it has to run
        // first.
        initFindId();
        initListener();
    }

    private void initFindId() {
        spinnerTokenType = findViewById(R.id.spinnerTokenType);
        ivBack = findViewById(R.id.ivBack);
        imgSaveToken = findViewById(R.id.imgSaveToken);
        spinnerAlgorithm = findViewById(R.id.spinnerAlgorithm);
        etWebsiteName = findViewById(R.id.etWebsiteName);
        etUserName = findViewById(R.id.etUserName);
        etSecretKey = findViewById(R.id.etSecretKey);
        etTokenRefreshTime = findViewById(R.id.etTokenRefreshTime);
        tvSecond = findViewById(R.id.tvSecond);
        tvTokenRefresh = findViewById(R.id.tvTokenRefresh);
        rl_advance_sec = findViewById(R.id.rl_advance_sec);
        ll_advance_show = findViewById(R.id.ll_advance_show);
        layoutIcon = findViewById(R.id.layoutIcon);
        service_image = findViewById(R.id.service_image);
        // Not cancelable, so back presses and outside taps do not dismiss the icon picker.
        imageLogoDialog = new ImageLogoDialog();
        imageLogoDialog.setCancelable(false);
        intent = getIntent();
        // Edit mode fills the fields in initListener, once the spinner adapters are set, since
        // setAdapter resets a spinner's selection. A new token starts without an icon.
        if (intent.hasExtra("EditToken")) { // this is for update token
            isTokenEdit = true;
        } else {
            isTokenEdit = false;
            adsMbSPClass.savedStringSharedPreferences("iconName", "no");
        }
        // The advanced section starts hidden, which matches isAdvanceHidden starting as true.
        ll_advance_show.setVisibility(View.GONE);

    }

    private void initListener() {

        TxtSpinnerAdapter adpTokens = new TxtSpinnerAdapter(
                spinnerTokenType.getContext(), R.array.tokenTypes);
        spinnerTokenType.setAdapter(adpTokens);

        TxtSpinnerAdapter adpAlgos = new TxtSpinnerAdapter(
                spinnerAlgorithm.getContext(), R.array.tokenAlgos);
        spinnerAlgorithm.setAdapter(adpAlgos);
        // Prefill runs after the adapters are set and before the type listener exists. It sets
        // tokenTypePosition to the token's type before calling setSelection, so the first
        // onItemSelected call sees no change and keeps the stored value. For a new token, -1
        // against position 0 counts as a change and writes "30".
        if (isTokenEdit) {
            callMethodEditToken();
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_advance_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the advanced section between shown and gone, keeping
                // isAdvanceHidden in step.
                if (isAdvanceHidden) {
                    ll_advance_show.setVisibility(View.VISIBLE);
                    isAdvanceHidden = false;
                } else {
                    isAdvanceHidden = true;
                    ll_advance_show.setVisibility(View.GONE);
                }

            }
        });

        spinnerTokenType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // view can be null, so recolouring the selected item's text is guarded.
                if (view != null) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                }
                // Position 0 is TOTP, where the field is a period in seconds. Any other position
                // is HOTP, where the same field is the counter. A change of type resets the field
                // to "30" or "0"; the edited token's own type keeps its value.
                boolean typeChanged = position != tokenTypePosition;
                tokenTypePosition = position;
                if (position == 0) {
                    tvTokenRefresh.setText(R.string.interval);
                    if (typeChanged) etTokenRefreshTime.setText("30");
                    tvSecond.setText("Seconds");
                } else {
                    tvTokenRefresh.setText(R.string.counter);
                    if (typeChanged) etTokenRefreshTime.setText("0");
                    tvSecond.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgSaveToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_createTokenClick");
                // A save needs a non-empty website, a secret of 8 to 200 characters, and a period
                // of at least 30 (TOTP) or any counter (HOTP). The empty check runs first, so
                // parseInt never sees "". The field takes at most nine digits, always an int.
                int minRefresh = spinnerTokenType.getSelectedItemId() == 0 ? 30 : 0;
                // Example: TOTP with website "Mail", an 8-character secret and refresh "15" fails
                // because 15 is below 30, and the else branch flags the refresh field; HOTP with
                // "0" passes.
                if (etWebsiteName.getText().length() > 0 &&
                        etSecretKey.getText().length() >= 8 &&
                        etSecretKey.getText().length() <= 200 &&
                        !etTokenRefreshTime.getText().toString().equals("") &&
                        (Integer.parseInt(etTokenRefreshTime.getText().toString()) >= minRefresh)) {

                    // The issuer parameter always comes from the encoded website text, so "My
                    // Site" becomes "My%20Site", even when the path uses IssuerIntName.
                    String issuer = Uri.encode(etWebsiteName.getText().toString());
                    String issuerInt;
                    if (IssuerIntName != null) {
                        issuerInt = IssuerIntName;
                    } else {
                        issuerInt = Uri.encode(etWebsiteName.getText().toString());
                    }
                    // Label and secret are URI-encoded too, so characters such as a space, '&' or
                    // '?' cannot break the query.
                    String label = Uri.encode(etUserName.getText().toString());
                    String secret = Uri.encode(etSecretKey.getText().toString());
                    final String tokenType;
                    // Same id test as minRefresh: id 0 is TOTP and anything else is HOTP.
                    if (spinnerTokenType.getSelectedItemId() == 0) {
                        tokenType = "totp";
                    } else {
                        tokenType = "hotp";
                    }
                    String baseUri = String.format(Locale.US,
                            "otpauth://%s/%s:%s?secret=%s&icon=%s&algorithm=%s&digits=%d&issuer=%s",
                            tokenType,
                            issuerInt, label, secret, adsMbSPClass.getStringSharedPreferences("iconName"),
                            spinnerAlgorithm.getSelectedItem().toString().toLowerCase(Locale.US),
                            digits,
                            issuer);
                    final String timeCount;
                    if (tokenType.equals("totp")) {
                        // The field's text was checked as non-empty above. TOTP appends it as the
                        // period and HOTP as the counter, so "30" gives "&period=30".
                        timeCount = String.format(Locale.US, "&period=%d",
                                Integer.parseInt(etTokenRefreshTime.getText().toString()));
                    } else {
                        timeCount = String.format(Locale.US, "&counter=%d",
                                Integer.parseInt(etTokenRefreshTime.getText().toString()));
                    }


                    String tokenUri = baseUri + timeCount;

                    if (isTokenEdit) {
                        Log.e("TAG", "onClick: edit token");
                        if (intent != null) {
                            // An edit posts the URI together with the database id of the
                            // TokenClass parcelled in the "EditToken" extra; a new token posts the
                            // URI alone.
                            AppMainClass.getBus().post(new CodeTokenEvent(tokenUri,
                                    ((TokenClass) intent.getParcelableExtra("EditToken")).getDatabaseId()
                            ));
                        }


                    } else {
                        Log.e("TAG", "onClick: ====");
                        AppMainClass.getBus().post(new CodeTokenEvent(tokenUri));
                    }
                    // After posting, the stored icon returns to "no" so the next form starts
                    // without one, and the "isBackup" flag is set to false.
                    intent = null;
                    adsMbSPClass.savedStringSharedPreferences("iconName", "no");
                    SharePrefUtil.getInstance().putBoolean("isBackup", false);
                    finish();

                } else {
                    // Only the first failing check gets an error, in this order: website, empty
                    // refresh, refresh below minRefresh, empty secret, short secret, long secret.
                    // For example, an empty website with a 4-character secret marks only the
                    // website field.
                    if (etWebsiteName.getText().length() == 0) {

                        etWebsiteName.setError("Please Enter Your Website Name.");
                    } else if (etTokenRefreshTime.getText().toString().equals("")) {

                        etTokenRefreshTime.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (Integer.parseInt(etTokenRefreshTime.getText().toString()) < minRefresh) {

                        etTokenRefreshTime.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (etSecretKey.getText().length() == 0) {

                        etSecretKey.setError("Please Enter Your Secret Key.");
                    } else if (etSecretKey.getText().length() < 8) {

                        etSecretKey.setError("Secret key Must be grater than 8 character.");
                    } else if (etSecretKey.getText().length() > 200) {

                        etSecretKey.setError("Secret key Must be less than 200 character.");
                    }
                }
            }
        });

        spinnerAlgorithm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        layoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the picker only when it is not already visible.
                if (!imageLogoDialog.isVisible()) {
                    imageLogoDialog.show(getSupportFragmentManager(), "IconImage");
                }
            }
        });

        imageLogoDialog.ClickIt(new ImageLogoDialog.RecyclerOnclick() {
            @Override
            public void ClickGuide(ImageModel filename) {
                iconName = filename.getImageName();
                adsMbSPClass.savedStringSharedPreferences("iconName", iconName);
                // The drawable is looked up by the picked image name; getIdentifier returns 0 when
                // no drawable has that name.
                int resId = getResources().getIdentifier(filename.getImageName(), "drawable", getPackageName());
                service_image.setImageResource(resId);
            }
        });
    }

    /**
     * Fills the form from the TokenClass in the "EditToken" extra; a null parcel leaves the form
     * empty. The secret is shown masked, greyed and disabled, so an edit cannot change it.
     */
    private void callMethodEditToken() {
        TokenClass mTokenParcel = intent.getParcelableExtra("EditToken");
        if (mTokenParcel != null) {
            String[] algos = this.getResources().getStringArray(R.array.tokenAlgos);
            etSecretKey.setEnabled(false);

            Log.e("TAG", "callMethodEditToken: " + mTokenParcel.mIssuerInt);
            Log.e("TAG", "callMethodEditToken: " + mTokenParcel.mIssuerExt);
            // When the token has an internal issuer, the field shows it and the URI path keeps the
            // external one; otherwise both come from getIssuer().
            if (mTokenParcel.mIssuerInt != null) {
                IssuerIntName = mTokenParcel.mIssuerExt;
                etWebsiteName.setText(mTokenParcel.mIssuerInt);
            } else {
                IssuerIntName = mTokenParcel.getIssuer();
                etWebsiteName.setText(mTokenParcel.getIssuer());
            }
            int resId = getResources().getIdentifier(mTokenParcel.getStrIcon(), "drawable", getPackageName());
            service_image.setImageResource(resId);
            // Storing the token's own icon keeps it on save unless another one is picked.
            adsMbSPClass.savedStringSharedPreferences("iconName", mTokenParcel.getStrIcon());
            etUserName.setText(mTokenParcel.getLabel());
            etSecretKey.setText(mTokenParcel.getSecret());
            // TOTP maps to position 0 and any other type maps to 1.
            tokenTypePosition = mTokenParcel.getType() == MainTokenEnumType.TOTP ? 0 : 1;
            spinnerTokenType.setSelection(tokenTypePosition);
            etTokenRefreshTime.setText(String.valueOf(tokenTypePosition == 0 ? mTokenParcel.getIntervalSec() : mTokenParcel.getCounter()));
            // Keeping the digit count means an edit writes the token's own digits into the URI
            // instead of 6.
            digits = mTokenParcel.getDigits();
            etSecretKey.setTransformationMethod(new PasswordTransformationMethod());
            etSecretKey.setTextColor(getResources().getColor(R.color.grey_font));

            // Selects the first algorithm entry equal to the token's, ignoring case; with no match
            // the spinner keeps its current selection.
            for (int i = 0; i < algos.length; i++) {
                if (algos[i].equalsIgnoreCase(mTokenParcel.getAlgorithm())) {
                    spinnerAlgorithm.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears intent as the save path does; finish is called again after super.
        intent=null;
        finish();
    }
}
