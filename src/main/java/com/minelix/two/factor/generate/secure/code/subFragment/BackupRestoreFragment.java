/*
 * Shows the sign-in state, last backup time and stored counts, and runs backup and restore against
 * the Drive repository held by the host GenerateTokenScreen, which this fragment casts its
 * activity to. Signing in or out updates that repository through onGoogleSignedInSuccess, so while
 * signed out backup and restore see null and stop with a toast. Both operations show a
 * non-cancelable loading dialog, do the Drive work in BackgroundTask.doInBackground and report in
 * onPostExecute. The two process methods take the activity and repository as parameters, so they
 * also run on an instance that never created its views; updateUi then returns early.
 */
package com.minelix.two.factor.generate.secure.code.subFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.minelix.two.factor.generate.secure.code.BackgroundTask;
import com.minelix.two.factor.generate.secure.code.BackupRestore.DriveRepository;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;
import com.minelix.two.factor.generate.secure.code.dbClass.ProviderToken;
import com.minelix.two.factor.generate.secure.code.mainScreen.GenerateTokenScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Backup tab: Google sign-in, backup of the database file to the account's Drive app data folder,
 * restore from it (merging back what was added since), and the auto backup switch that Home reads
 * after each new token.
 */
public class BackupRestoreFragment extends Fragment {
    /**
     * Request code matched in onActivityResult to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 401;
    /** AdsMbSPClass key of the time of the last backup (ms). */
    public static final String KEY_BACKUP_DATE = "backup_date";

    LinearLayout llSignIn;
    LinearLayout llSignInDetail;
    TextView txtSignId;
    TextView txtChangeAccount;
    TextView txtLogOut;
    TextView txtBackupDate;
    TextView txtTokenCount;
    ImageView imgBackup;
    ImageView imgRestore;
    SwitchCompat switchAutoBackup;
    GoogleSignInClient googleSignInClient;
    AdsMbSPClass adsMbSPClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_restore_fragment, container, false);
        initFindId(view);
        // requestEmail makes account.getEmail available for txtSignId.
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        adsMbSPClass = new AdsMbSPClass(requireContext());
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the tab, picking up counts and dates changed elsewhere.
        updateUi();
    }

    private void initFindId(View view) {
        llSignIn = view.findViewById(R.id.ll_sign_in);
        llSignInDetail = view.findViewById(R.id.ll_signin_detail);
        txtSignId = view.findViewById(R.id.txt_sign_id);
        txtChangeAccount = view.findViewById(R.id.txtChangeAccount);
        txtLogOut = view.findViewById(R.id.txtLogOut);
        txtBackupDate = view.findViewById(R.id.txt_backup_date);
        txtTokenCount = view.findViewById(R.id.txtTokenCount);
        imgBackup = view.findViewById(R.id.img_backup);
        imgRestore = view.findViewById(R.id.img_restore);
        switchAutoBackup = view.findViewById(R.id.switchAutoBackup);
    }

    private void initListener() {
        llSignIn.setOnClickListener(v -> signIn());
        txtChangeAccount.setOnClickListener(v -> {
            // Clears the repository and the shown account before the sign-in flow starts again.
            signOut();
            signIn();
        });
        txtLogOut.setOnClickListener(v -> signOut());
        imgBackup.setOnClickListener(v -> {
            GenerateTokenScreen screen = (GenerateTokenScreen) requireActivity();
            // The repository and preferences come from the host activity; a null repository stops
            // the backup with a sign-in toast.
            BackupProcessMethod(screen, screen.repository, screen.adMobDataGet);
        });
        imgRestore.setOnClickListener(v -> RestoreProcessMethod(requireActivity(), ((GenerateTokenScreen) requireActivity()).repository));
        // Stored under isSwitchAutoBackupKey, the key updateUi reads back.
        switchAutoBackup.setOnCheckedChangeListener((button, isChecked) -> SharePrefUtil.getInstance().putBoolean("isSwitchAutoBackupKey", isChecked));
    }

    private void signIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void signOut() {
        googleSignInClient.signOut();
        ((GenerateTokenScreen) requireActivity()).onGoogleSignedInSuccess(null);
        updateUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sign-ins and other request codes are ignored.
        if (requestCode != RC_SIGN_IN || resultCode != Activity.RESULT_OK) {
            return;
        }
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(account -> {
            // The task may finish after the fragment has left its activity, so the host is checked
            // again before use.
            if (account != null && getActivity() instanceof GenerateTokenScreen) {
                ((GenerateTokenScreen) getActivity()).onGoogleSignedInSuccess(account);
                updateUi();
            }
        });
    }

    private void updateUi() {
        // Returns on an instance without views, as when Home calls the process methods on a new
        // instance, or on one not attached, where requireContext would throw.
        if (!isAdded() || llSignIn == null) {
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(requireContext());
        llSignIn.setVisibility(account == null ? View.VISIBLE : View.GONE);
        llSignInDetail.setVisibility(account == null ? View.GONE : View.VISIBLE);
        txtSignId.setText(account == null ? "" : account.getEmail());
        long backupDate = adsMbSPClass.getLongSharedPreferences(KEY_BACKUP_DATE);
        // 0 is the default when no backup time was ever saved, and it shows as Never.
        txtBackupDate.setText(backupDate == 0 ? "Never" : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(backupDate)));
        txtTokenCount.setText(adsMbSPClass.getLongSharedPreferences("no_of_token") + " tokens, " + adsMbSPClass.getLongSharedPreferences("no_of_pwd") + " passwords");
        // setChecked fires the switch listener, which writes the same value back.
        switchAutoBackup.setChecked(SharePrefUtil.getInstance().getBoolean("isSwitchAutoBackupKey", GenerateTokenScreen.isSwitchAutoBackup));
    }

    private static Dialog showLoading(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so it stays until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Uploads the database file to the app data folder, then records the date and counts and marks
     * the data as backed up. Home calls it on a fresh instance after each new token (auto backup).
     */
    public void BackupProcessMethod(Activity activity, DriveRepository repository, AdsMbSPClass adMobDataGet) {
        if (repository == null) {
            Toast.makeText(activity, "Sign in with Google to back up your data", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = showLoading(activity);
        // Created before the task so onPostExecute can call countBackupToken on the same helper.
        NoteWebsiteDbService noteWebsiteDbService = new NoteWebsiteDbService(activity);
        new BackgroundTask(activity) {
            // Holds the failure from doInBackground so onPostExecute, which shows the toasts, can
            // report it.
            IOException error;

            @Override
            public void doInBackground() {
                try {
                    // Opening the database creates the file when nothing has been stored yet.
                    noteWebsiteDbService.getReadableDatabase();
                    // Uploaded under DBNAME, the same name RestoreProcessMethod looks up.
                    repository.uploadAppDataFile(activity.getDatabasePath(NoteWebsiteDbService.DBNAME), NoteWebsiteDbService.DBNAME);
                } catch (IOException e) {
                    error = e;
                }
            }

            @Override
            public void onPostExecute() {
                dialog.dismiss();
                if (error != null) {
                    Toast.makeText(activity, "Backup failed, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The counts, the date and the isBackup flag are written only after a successful
                // upload.
                noteWebsiteDbService.countBackupToken();
                adMobDataGet.savedLongSharedPreferences(KEY_BACKUP_DATE, System.currentTimeMillis());
                SharePrefUtil.getInstance().putBoolean("isBackup", true);
                Toast.makeText(activity, "Backup completed", Toast.LENGTH_SHORT).show();
                // On an instance without views this returns at once.
                updateUi();
            }
        }.execute();
    }

    /**
     * Snapshots today's data, downloads the backup to filesDir and copies it over the database;
     * the snapshot's rows missing from the backup are merged back (tokens through Home).
     */
    public void RestoreProcessMethod(Activity activity, DriveRepository repository) {
        if (repository == null) {
            Toast.makeText(activity, "Sign in with Google to restore your data", Toast.LENGTH_SHORT).show();
            return;
        }
        NoteWebsiteDbService noteWebsiteDbService = new NoteWebsiteDbService(activity);
        // Runs before the download starts, so the snapshot holds the current data even if the
        // restore then fails.
        noteWebsiteDbService.oldDataMerge();
        Dialog dialog = showLoading(activity);
        // Download target in filesDir; the live database path is not written by the download.
        File target = new File(activity.getFilesDir(), NoteWebsiteDbService.DBNAME);
        new BackgroundTask(activity) {
            // Null means success; each failure path sets its own text.
            String message;

            @Override
            public void doInBackground() {
                try {
                    com.google.api.services.drive.model.File backup = repository.findAppDataFile(NoteWebsiteDbService.DBNAME);
                    // An account that never backed up has no file under DBNAME.
                    if (backup == null) {
                        message = "No backup found for this account";
                        return;
                    }
                    repository.downloadAppDataFile(backup.getId(), target);
                    // Checked before anything is copied, so CopyAndCreateDataBase never runs on a
                    // download that fails this test.
                    if (!isSqliteFile(target)) {
                        message = "The backup file is damaged";
                    }
                } catch (IOException e) {
                    // Also covers an I/O error inside isSqliteFile.
                    message = "Restore failed, please try again";
                }
            }

            @Override
            public void onPostExecute() {
                dialog.dismiss();
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    noteWebsiteDbService.CopyAndCreateDataBase(activity);
                } catch (IOException | Error e) {
                    Toast.makeText(activity, "Restore failed, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tells observers of the token URI that the data changed, so token lists reload.
                activity.getContentResolver().notifyChange(ProviderToken.GENERATE_TOKEN_URI, null);
                Toast.makeText(activity, "Restore completed", Toast.LENGTH_SHORT).show();
                updateUi();
            }
        }.execute();
    }

    /** A downloaded file is copied over the database only when it is an SQLite database. */
    private static boolean isSqliteFile(File file) throws IOException {
        // The 16-byte header every SQLite 3 database file begins with, including its trailing NUL.
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        byte[] head = new byte[magic.length];
        try (InputStream in = new FileInputStream(file)) {
            // A file shorter than the header reads fewer bytes or -1 and fails the length check.
            return in.read(head) == head.length && Arrays.equals(head, magic);
        }
    }
}
