/*
 * Makes passwords with SecureRandom from up to four character sets chosen with check boxes, at a
 * length of 4 to 32 picked in a spinner. generatePassword reads the boxes and the spinner each
 * time, stores the result in strPassword, and shows it with its strength rating. The copy and QR
 * buttons read strPassword and refuse when it is empty. buildPassword puts in one character from
 * each chosen set, fills the rest from their union and shuffles. showStrength rates only the
 * union's size and the length.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a random password from the chosen character kinds and length, rates its strength, copies
 * it, and opens PasswordQrDisplayScreen with it as "qr_pass". A new password is made whenever a
 * kind or the length changes, or on the Generate button.
 */
public class GenerateCustomPwdScreen extends AppCompatActivity {

    static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
    static final String NUMBERS = "0123456789";
    /**
     * 24 symbols; with all four sets the pool is 26 + 26 + 10 + 24 = 86 characters.
     */
    static final String SPECIAL_CHARS = "!@#$%^&*()-_=+[]{};:,.?/";
    /**
     * With at most four sets and at least four characters, buildPassword always has room for one
     * character of each chosen set.
     */
    static final int MIN_LENGTH = 4;
    static final int MAX_LENGTH = 32;
    static final int DEFAULT_LENGTH = 12;

    CheckBox cbUpperCase, cbLowercase, cbNumber, cbSpecialChar;
    Spinner spPwdLength;
    TextView tvGeneratedPassword, tvPasswordStrength;
    ImageView ivPwdCopy, ivBack;
    RelativeLayout rlGeneratePwd, rlGenerateQr;
    FrameLayout adFrameLayout;
    /**
     * Empty means there is no usable password; the copy and QR handlers check this before use.
     */
    String strPassword = "";
    final SecureRandom random = new SecureRandom();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(GenerateCustomPwdScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(this);
        setContentView(R.layout.generate_custom_pwd_screen);
        AppMainClass.getInstance().LogFirebaseEvent("16", getClass().getSimpleName());
        initFindId();
        // The spinner gets its selection before initListener attaches its listener, so
        // setSelection does not reach generatePassword; the explicit call below makes the first
        // password.
        initLengthSpinner();
        initListener();
        generatePassword();

        // A banner failure is caught so it cannot stop the screen from opening.
        try {
            SplashActivity.getAdsConstant().loadBanner(GenerateCustomPwdScreen.this, adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFindId() {
        ivBack = findViewById(R.id.ivBack);
        cbUpperCase = findViewById(R.id.cbUpperCase);
        cbLowercase = findViewById(R.id.cbLowercase);
        cbNumber = findViewById(R.id.cbNumber);
        cbSpecialChar = findViewById(R.id.cbSpecialChar);
        spPwdLength = findViewById(R.id.spPwdLength);
        tvGeneratedPassword = findViewById(R.id.tvGeneratedPassword);
        tvPasswordStrength = findViewById(R.id.tvPasswordStrength);
        ivPwdCopy = findViewById(R.id.ivPwdCopy);
        rlGeneratePwd = findViewById(R.id.rlGeneratePwd);
        rlGenerateQr = findViewById(R.id.rlGenerateQr);
        adFrameLayout = findViewById(R.id.adFrameLayout);
    }

    private void initLengthSpinner() {
        List<Integer> lengths = new ArrayList<>();
        // 29 entries, 4 through 32; length n sits at list index n − MIN_LENGTH.
        for (int i = MIN_LENGTH; i <= MAX_LENGTH; i++) {
            lengths.add(i);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lengths);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPwdLength.setAdapter(adapter);
        // Index 12 − 4 = 8 holds 12; false skips the selection animation.
        spPwdLength.setSelection(DEFAULT_LENGTH - MIN_LENGTH, false);
    }

    private void initListener() {
        ivBack.setOnClickListener(view -> onBackPressed());

        // Any box change rebuilds from the current state of all four boxes, so isChecked is not
        // needed.
        CompoundButton.OnCheckedChangeListener kindChanged = (buttonView, isChecked) -> generatePassword();
        cbUpperCase.setOnCheckedChangeListener(kindChanged);
        cbLowercase.setOnCheckedChangeListener(kindChanged);
        cbNumber.setOnCheckedChangeListener(kindChanged);
        cbSpecialChar.setOnCheckedChangeListener(kindChanged);

        spPwdLength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                generatePassword();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        rlGeneratePwd.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "_generatePwdClick");
            generatePassword();
        });

        ivPwdCopy.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "_copyPwdClick");
            // With no set chosen, strPassword is empty and nothing is copied.
            if (strPassword.isEmpty()) {
                showToast(getString(R.string.no_password_generated));
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "password" is only the clip's label; the clip text is strPassword.
            clipboard.setPrimaryClip(ClipData.newPlainText("password", strPassword));
            showToast("Password Copied");
        });

        rlGenerateQr.setOnClickListener(view -> {
            AppMainClass.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "_generateQrClick");
            if (strPassword.isEmpty()) {
                showToast(getString(R.string.no_password_generated));
                return;
            }
            Intent intent = new Intent(GenerateCustomPwdScreen.this, PasswordQrDisplayScreen.class);
            intent.putExtra("qr_pass", strPassword);
            startActivity(intent);
        });
    }

    private int getPwdLength() {
        Object selected = spPwdLength.getSelectedItem();
        // The adapter holds Integer items, so the cast holds; the result is null only when the
        // spinner has no selection.
        return selected == null ? DEFAULT_LENGTH : (Integer) selected;
    }

    /**
     * Shows a new password, or the "no password" message and no strength when no kind is chosen.
     */
    void generatePassword() {
        List<String> kinds = new ArrayList<>();
        if (cbUpperCase.isChecked()) kinds.add(UPPER_CASE);
        if (cbLowercase.isChecked()) kinds.add(LOWER_CASE);
        if (cbNumber.isChecked()) kinds.add(NUMBERS);
        if (cbSpecialChar.isChecked()) kinds.add(SPECIAL_CHARS);

        // Clearing strPassword here also blocks copy and QR, and the strength text is emptied.
        if (kinds.isEmpty()) {
            strPassword = "";
            tvGeneratedPassword.setText(getString(R.string.no_password_generated));
            tvPasswordStrength.setText("");
            return;
        }
        // The sets are added in a fixed order (upper, lower, digits, symbols), which sets the pool
        // order in buildPassword.
        strPassword = buildPassword(kinds, getPwdLength());
        tvGeneratedPassword.setText(strPassword);
        showStrength(strPassword, kinds);
    }

    /**
     * One character of each chosen kind first (so every kind appears), the rest from all chosen
     * kinds together, then shuffled.
     */
    String buildPassword(List<String> kinds, int length) {
        StringBuilder pool = new StringBuilder();
        // Every index from 0 to length − 1 is written below before the shuffle.
        char[] chars = new char[length];
        int filled = 0;
        for (String kind : kinds) {
            pool.append(kind);
            // The guard matters only if length were below the number of sets; lengths from the
            // spinner or the default never are.
            if (filled < length) {
                chars[filled++] = kind.charAt(random.nextInt(kind.length()));
            }
        }
        // Each remaining character is drawn uniformly from the union, so a set's share follows its
        // size: with digits and lowercase, a draw is a digit 10 times in 36.
        while (filled < length) {
            chars[filled++] = pool.charAt(random.nextInt(pool.length()));
        }
        // Fisher–Yates shuffle: each i swaps with a random j in 0..i, so the one-per-set
        // characters do not stay at the front. Example: upper and digits at length 4 give chars[0]
        // an upper, chars[1] a digit and chars[2..3] from the 36-character pool, then all four are
        // mixed.
        for (int i = length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            char c = chars[i];
            chars[i] = chars[j];
            chars[j] = c;
        }
        return new String(chars);
    }

    /**
     * Rates by entropy, length times log2 of the pool size: under 36 bits weak, under 60 medium,
     * under 80 strong, else very strong. 16 digits give about 53 bits (medium).
     */
    private void showStrength(String password, List<String> kinds) {
        // Sum of the chosen set sizes. generatePassword calls this only with a non-empty list, so
        // poolSize is at least 10 and the log is defined.
        int poolSize = 0;
        for (String kind : kinds) {
            poolSize += kind.length();
        }
        // log2 through natural logs. All four sets at 12 give 12 × 6.43 ≈ 77 bits (Strong);
        // lowercase alone at 12 gives 12 × 4.70 ≈ 56 (Medium); digits alone at 4 give about 13
        // (Weak).
        double bits = password.length() * (Math.log(poolSize) / Math.log(2));
        if (bits < 36) {
            tvPasswordStrength.setText("Weak");
            tvPasswordStrength.setTextColor(Color.parseColor("#D32F2F"));
        } else if (bits < 60) {
            tvPasswordStrength.setText("Medium");
            tvPasswordStrength.setTextColor(Color.parseColor("#EF6C00"));
        } else if (bits < 80) {
            tvPasswordStrength.setText("Strong");
            tvPasswordStrength.setTextColor(Color.parseColor("#388E3C"));
        } else {
            tvPasswordStrength.setText("Very strong");
            tvPasswordStrength.setTextColor(Color.parseColor("#1B5E20"));
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // Centered on screen instead of the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }
}
