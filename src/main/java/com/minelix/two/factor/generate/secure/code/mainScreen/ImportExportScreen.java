/*
 * Lets paying users back up their stored tokens to a JSON file and restore them from one. Both
 * actions first check the purchase state and send other users to BillingPurchaseScreen. Export
 * checks media permissions and a "Token" preference flag. It then reads every token from
 * NoteWebsiteDbService and builds a JSONArray on the calling thread, shows a loading dialog, and
 * writes a timestamped file to the public Downloads folder. Import opens the system file picker
 * with request code 100, parses the chosen file as a JSON array of strings, and posts each one as
 * a CodeTokenEvent on the app bus. Both paths report their outcome in an AlertDialog built by
 * showDialog.
 */
package com.minelix.two.factor.generate.secure.code.mainScreen;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minelix.two.factor.generate.secure.code.BackgroundTask;
import com.minelix.two.factor.generate.secure.code.BackupRestore.FileUtils;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.dbClass.NoteWebsiteDbService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class ImportExportScreen extends AppCompatActivity {
    LinearLayout LinExportFile;
    LinearLayout LinImportFile;
    ImageView imgBack;

    String strCurrentDbPath;
    String strBackupDbPath;
    /**
     * The loading dialog is created in export_TokenData and dismissed in writeJsonToFile, on both
     * the success path and the failure path.
     */
    Dialog dialog;
    /**
     * This field is written in the background step and read in onPostExecute, so it only holds a
     * file name once the background step has run.
     */
    String timestampedFileName;

    NoteWebsiteDbService noteWebsiteDbService;
    AdsMbSPClass adsMbSPClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsMbConst.setLanguage(ImportExportScreen.this);
        super.onCreate(savedInstanceState);
        AdsMbConst.setScreenShotFlag(ImportExportScreen.this);
        setContentView(R.layout.activity_emport_export);
        AppMainClass.getInstance().LogFirebaseEvent("17", this.getClass().getSimpleName());
        // initData must run before initListener, because the handlers use adsMbSPClass, and export
        // uses noteWebsiteDbService; if either were unset when a handler ran, it would throw a
        // NullPointerException.
        initData();
        initFindId();
        initListener();
    }

    private void initData() {
        strCurrentDbPath = FileUtils.DATA_DIRECTORY_DATABASE.toString();
        String backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        strBackupDbPath = backupDir + "/tokens.db";

        noteWebsiteDbService = new NoteWebsiteDbService(ImportExportScreen.this);
        adsMbSPClass = new AdsMbSPClass(getApplicationContext());
    }

    private void initFindId() {
        LinExportFile = findViewById(R.id.relExportFile);
        LinImportFile = findViewById(R.id.relImportFile);
        imgBack = findViewById(R.id.ic_back);
    }

    private void initListener() {
        LinExportFile.setOnClickListener(view -> {
            // The purchase gate comes first and returns early, so non-paying users never reach the
            // permission request or the file picker.
            if (!AdsMbConst.isLifeTimePurchase() && !AdsMbConst.isSubScribe()) {
                Intent intent = new Intent(getApplicationContext(), BillingPurchaseScreen.class);
                intent.putExtra("isPurchaseSplashInter", "false");
                startActivity(intent);
                return;
            }
            if (check_Media_Permission()) {
                // The preference flag, not the database contents, decides whether export runs;
                // when it is false the user gets a toast and no file is written.
                if (adsMbSPClass.getBooleanSharedPreferences("Token")) {
                    export_TokenData();
                }else{
                    Toast.makeText(this, "There is no data for uploading", Toast.LENGTH_SHORT).show();
                }

            } else {
                request_Media_Permission();
            }
        });

        LinImportFile.setOnClickListener(view -> {
            if (!AdsMbConst.isLifeTimePurchase() && !AdsMbConst.isSubScribe()) {
                Intent intent = new Intent(getApplicationContext(), BillingPurchaseScreen.class);
                intent.putExtra("isPurchaseSplashInter", "false");
                startActivity(intent);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The picker accepts any MIME type, so the file's content is only checked when it is
            // parsed in onActivityResult.
            intent.setType("*/*");
            startActivityForResult(intent, 100);

        });

        imgBack.setOnClickListener(view -> {
            onBackPressed();
        });

    }

    private void export_TokenData() {
        dialog = new Dialog(ImportExportScreen.this);
        dialog.setContentView(R.layout.loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is cancelable, so the user can dismiss it while the write is still pending;
        // the later dismiss call then has nothing left to close.
        dialog.setCancelable(true);
        dialog.show();

        // The query and the JSON conversion run here, before the BackgroundTask starts, not inside
        // doInBackground.
        List<TokenClass> list = noteWebsiteDbService.receiveAllTokensFromDb();
        JSONArray jsonArray = convertOTPAuthUriListToJSON(list);
        new BackgroundTask(this) {

            @Override
            public void doInBackground() {
                Date currentDate = new Date();
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(currentDate);
                // The name is "TokenBackup__", then 8 date digits, "_", 6 time digits and ".json",
                // which makes 33 characters. Two exports within the same second get the same name,
                // and FileOutputStream overwrites the earlier file.
                timestampedFileName = "TokenBackup" + "__" + timestamp + ".json";
            }

            @Override
            public void onPostExecute() {
                // The write happens in onPostExecute and depends on timestampedFileName, which
                // doInBackground has already set.
                writeJsonToFile(jsonArray, timestampedFileName, getApplicationContext(), dialog);

            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 matches the picker started in initListener. A cancelled pick, or a
        // result with no data or URI, is ignored without any dialog.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The user picked a file to import, perform import logic here
            Uri selectedFileUri = data.getData();

            ContentResolver contentResolver = getContentResolver();

            try {
                InputStream inputStream = contentResolver.openInputStream(selectedFileUri);

                try {

                    // readLine strips line terminators, so the lines are joined with no separator.
                    // JSON parsing still works, because line breaks between tokens are only
                    // whitespace.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        StringBuilder content = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            content.append(line);
                        }

                        String fileContent = content.toString();

                        // Content that is not a JSON array throws JSONException here. That is not
                        // an IOException, so the outer catch shows the error dialog.
                        JSONArray jsonArray = new JSONArray(fileContent);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String tokenUri = jsonArray.getString(i);
                            // Each array element is posted as its own event, in file order. An
                            // empty array posts nothing and still reaches the success dialog.
                            AppMainClass.getBus().post(new CodeTokenEvent(tokenUri));
                        }
                        // Success is reported once every event has been posted; this code does not
                        // wait for or check any subscriber's result.
                        showDialog(this, "Data Import Successfully", "Import Successful");
                    }
                } catch (IOException e) {
                    showDialog(this, "Data Import Error", "Import Error");
                    e.printStackTrace();
                }
            } catch (Exception e) {
                showDialog(this, "Data Import Error", "Import Error");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each TokenClass is put into the array as an object, so the text written later depends on how
     * JSONArray.toString renders these elements.
     */
    private JSONArray convertOTPAuthUriListToJSON(List<TokenClass> tokens) {
        JSONArray jsonArray = new JSONArray();
        for (TokenClass token : tokens) {
            jsonArray.put(token);
        }
        return jsonArray;
    }

    private void writeJsonToFile(JSONArray jsonArray, String fileName, Context context, Dialog dialog) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

            FileOutputStream fos = new FileOutputStream(file);
            // The bytes use the platform default charset, which is UTF-8 on Android.
            fos.write(jsonArray.toString().getBytes());
            fos.close();
            // The dialog is dismissed only after the write and close succeed. On IOException the
            // catch dismisses it instead, so it never stays open after either outcome.
            dialog.dismiss();
            showDialog(this, "Data export successfully in to download folder", "Export");
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            showDialog(this, "Something went wrong, Please try again", "Export");
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its single "Ok" button.
     */
    public void showDialog(Activity activity, String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setNegativeButton("Ok", (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private boolean check_Media_Permission() {
        // On API 33 and above, only READ_MEDIA_IMAGES is checked. Below that, both the read and
        // the write storage permissions must be granted, and either one missing returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(this, READ_MEDIA_IMAGES);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void request_Media_Permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 1 is the value onRequestPermissionsResult checks before retrying the
            // export.
            ActivityCompat.requestPermissions(this, new String[]{READ_MEDIA_IMAGES}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is checked. Before API 33 that is READ_EXTERNAL_STORAGE, so
            // the export can go ahead even if the write permission was denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant repeats the same flag check as the export button, so the export
                // continues without a second tap.
                if (adsMbSPClass.getBooleanSharedPreferences("Token")) {
                    export_TokenData();
                }else{
                    Toast.makeText(this, "There is no data for uploading", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
