package com.minelix.two.factor.generate.secure.code.BackupRestore;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.minelix.two.factor.generate.secure.code.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in account's Google Drive app data folder: list, upload (create or replace by name)
 * and download. The Drive root URL is the system property "security.drive.url" when set.
 */
public class DriveRepository {
    public static final String ROOT_URL_PROPERTY = "security.drive.url";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final String FILE_FIELDS = "id, name, modifiedTime, size";

    private final Drive drive;

    public DriveRepository(Context context, GoogleSignInAccount account) {
        HttpRequestInitializer credential = request -> request.getHeaders().setAuthorization("Bearer " + account.getIdToken());
        drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getString(R.string.app_name))
                .build();
    }

    /** Files of the app data folder, newest first. */
    public List<File> listAppDataFiles() throws IOException {
        List<File> files = drive.files().list()
                .setSpaces(APP_DATA_FOLDER)
                .setOrderBy("modifiedTime desc")
                .setFields("files(" + FILE_FIELDS + ")")
                .execute().getFiles();
        return files == null ? Collections.emptyList() : files;
    }

    /** The newest app data file with this name, or null. */
    public File findAppDataFile(String name) throws IOException {
        for (File file : listAppDataFiles()) {
            if (name.equals(file.getName())) {
                return file;
            }
        }
        return null;
    }

    /** Uploads local under name, replacing the content of an app data file of that name. */
    public File uploadAppDataFile(java.io.File local, String name) throws IOException {
        FileContent content = new FileContent("application/octet-stream", local);
        File existing = findAppDataFile(name);
        if (existing == null) {
            File metadata = new File().setName(name).setParents(Collections.singletonList(APP_DATA_FOLDER));
            Drive.Files.Create create = drive.files().create(metadata, content).setFields(FILE_FIELDS);
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            return create.execute();
        }
        Drive.Files.Update update = drive.files().update(existing.getId(), new File().setName(name), content).setFields(FILE_FIELDS);
        update.getMediaHttpUploader().setDirectUploadEnabled(true);
        return update.execute();
    }

    /** Writes the content of the app data file fileId to target. */
    public void downloadAppDataFile(String fileId, java.io.File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            drive.files().get(fileId).executeMediaAndDownloadTo(out);
        }
    }
}
