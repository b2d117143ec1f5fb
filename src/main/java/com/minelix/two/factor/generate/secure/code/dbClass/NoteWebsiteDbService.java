/*
 * A SQLiteOpenHelper for tokens.db. The database holds the Cupboard-mapped TokenClass table next
 * to hand-made website, notes and cards tables, and the helper has insert, update, read and delete
 * calls for websites and notes. It also restores a backup. First, oldDataMerge writes every
 * current token, note and website into SharedPreferences as strings made by ObjectSerializer. Then
 * CopyAndCreateDataBase closes the helper and copies a tokens.db file from the app's files
 * directory over the live database. After that, dataSavedGet re-adds snapshotted notes and
 * websites the copied file lacks, posts missing tokens as events, and the row counts are stored in
 * preferences.
 */
package com.minelix.two.factor.generate.secure.code.dbClass;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbSPClass;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;
import com.minelix.two.factor.generate.secure.code.models.NoteModel;
import com.minelix.two.factor.generate.secure.code.models.WebsiteModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class NoteWebsiteDbService extends SQLiteOpenHelper {

    static {
        // Cupboard is a process-wide singleton, so the annotation-aware instance must be set
        // before register, or the registration would land on the instance being replaced; the
        // static block also puts this ahead of any createTables or upgradeTables call.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        CupboardFactory.cupboard().register(TokenClass.class);
    }

    public static final String DBNAME = "tokens.db";
    /**
     * Each constructor call overwrites this with the directory Android really uses for tokens.db,
     * so the literal applies only until the first instance exists; being static, all instances
     * share the last value set.
     */
    private static String DB_PATH = "/data/data/com.minelix.two.factor.generate.secure.code/databases/";
    Context context;
    AdsMbSPClass adsMbSPClass;
    public NoteWebsiteDbService(Context context) {
        // Raising this version makes the next open run onUpgrade, which empties the website, notes
        // and cards tables.
        super(context, DBNAME, null, 5);
        adsMbSPClass = new AdsMbSPClass(context);
        this.context = context;
        DB_PATH = context.getDatabasePath(DBNAME).getParent() + "/";
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Keeps the database out of write-ahead-log mode so its content lives in the tokens.db
        // file itself rather than in a separate log file, which matters because copyDataBase
        // replaces just that one file.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds the tables for classes registered with Cupboard, which includes TokenClass from
        // the static block.
        CupboardFactory.cupboard().withDatabase(sqLiteDatabase).createTables();
        // Column order matters: getAllWeb and getWebsiteById read by position, 0 for id through 6
        // for date, so adding or moving a column here shifts those indexes.
        sqLiteDatabase.execSQL("CREATE TABLE website (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, login TEXT, password TEXT, url TEXT, description TEXT, date TEXT)");
        // Readers use positions here too: 0 id, 1 title, 2 text, 3 date.
        sqLiteDatabase.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, card_number TEXT, expire_date TEXT, ccv TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Cupboard tables are upgraded in place, while the three hand-written tables below are
        // dropped and rebuilt empty by onCreate, so their rows do not survive a version change.
        CupboardFactory.cupboard().withDatabase(sqLiteDatabase).upgradeTables();
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS website");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notes");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS cards");
        onCreate(sqLiteDatabase);
    }

    // add website
    public void addWebsite(WebsiteModel websiteModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", websiteModel.getStrName());
        values.put("login", websiteModel.getStrLogin());
        values.put("password", websiteModel.getStrPwd());
        values.put("url", websiteModel.getStrUrl());
        values.put("description", websiteModel.getDescription());
        // Stamps the row with the current local time in the same yyyy-MM-dd HH:mm:ss pattern the
        // readers parse back; the fixed-width, 24-hour pattern means the stored text sorts in time
        // order, and any date held by the model is ignored.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((new Date(new Date().getTime()))));
        db.insert("website", null, values);
        db.close(); // Closing database connection
    }

    //  add data to notes
    public void addNote(NoteModel note_data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", note_data.getTitle());
        values.put("text", note_data.getText());
        // The model's own date is not written, so a note re-added by dataSavedGet gets the time of
        // insertion.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((new Date(new Date().getTime()))));
        db.insert("notes", null, values);
        db.close(); // Closing database connection
    }

    // modify Webdata
    public int modifyWeb(WebsiteModel websiteModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", websiteModel.getStrName());
        cv.put("login", websiteModel.getStrLogin());
        cv.put("password", websiteModel.getStrPwd());
        cv.put("url", websiteModel.getStrUrl());
        cv.put("description", websiteModel.getDescription());
        cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((new Date(new Date().getTime()))));

        // Returns the number of rows matched by the model's id, 1 when it exists and 0 when no row
        // has that id; every edit also moves the stored date to now.
        int i = db.update("website", cv, "id = ?", new String[]{String.valueOf(websiteModel.getId())});
        db.close(); // Closing database connection

        return i;
    }

    // Modify note data
    public int ModifyNotes(NoteModel note_data) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("title", note_data.getTitle());
        cv.put("text", note_data.getText());
        cv.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((new Date(new Date().getTime()))));

        int i = db.update("notes", cv, "id = ?", new String[]{String.valueOf(note_data.getId())});
        db.close(); // Closing database connection

        return i;
    }

    //  Get All website data
    public ArrayList<WebsiteModel> getAllWeb() {
        ArrayList<WebsiteModel> websiteModelArrayList = new ArrayList<WebsiteModel>();

        String selectQuery = "SELECT  * FROM website";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table leaves moveToFirst false, so the result is an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                WebsiteModel web_data = new WebsiteModel();
                // The id is read as text and parsed back, e.g. a stored 42 comes out as "42" and
                // becomes 42.
                web_data.setId(Integer.parseInt(cursor.getString(0)));
                web_data.setStrName(cursor.getString(1));
                web_data.setStrLogin(cursor.getString(2));
                web_data.setStrPwd(cursor.getString(3));
                web_data.setStrUrl(cursor.getString(4));
                web_data.setDescription(cursor.getString(5));

                String datetime = cursor.getString(6);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    // If the stored text does not match the pattern, the exception is only logged
                    // and the row is still added, with its date left as the model's default.
                    Date date = dateFormat.parse(datetime);
                    web_data.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                websiteModelArrayList.add(web_data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return websiteModelArrayList;
    }

    //  delete Data from website
    public void deleteWeb(WebsiteModel websiteModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("website", "id = ?", new String[]{String.valueOf(websiteModel.getId())});
        db.close();
    }
    public void deleteNotes(NoteModel noteModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notes", "id = ?", new String[]{String.valueOf(noteModel.getId())});
        db.close();
    }

    //  Get notes By Id
    public NoteModel getNoteById(int dataid) {
        String selectQuery = "SELECT * FROM notes WHERE id=" + dataid;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        NoteModel note_model = null ;
        // The id is the primary key, so at most one row matches and the loop runs once; with no
        // match the method returns null.
        if (cursor.moveToFirst()) {
            do {
                note_model = new NoteModel();
                note_model.setId(Integer.parseInt(cursor.getString(0)));
                note_model.setTitle(cursor.getString(1));
                note_model.setText(cursor.getString(2));

                String datetime = cursor.getString(3);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date date = dateFormat.parse(datetime);
                    note_model.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return note_model;
    }

    public ArrayList<NoteModel> getAllNotes() {
        ArrayList<NoteModel> noteModelArrayList = new ArrayList<NoteModel>();

        String selectQuery = "SELECT * FROM notes";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                NoteModel note_model = new NoteModel();
                note_model.setId(Integer.parseInt(cursor.getString(0)));
                note_model.setTitle(cursor.getString(1));
                note_model.setText(cursor.getString(2));

                String datetime = cursor.getString(3);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date date = dateFormat.parse(datetime);
                    note_model.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                noteModelArrayList.add(note_model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return noteModelArrayList;
    }

    public WebsiteModel getWebsiteById(int modelID) {
        String selectQuery = "SELECT * FROM website WHERE id=" + modelID;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        WebsiteModel websiteCardsModel = null;
        if (cursor.moveToFirst()) {
            do {
                websiteCardsModel = new WebsiteModel();
                websiteCardsModel.setId(Integer.parseInt(cursor.getString(0)));
                websiteCardsModel.setStrName(cursor.getString(1));
                websiteCardsModel.setStrLogin(cursor.getString(2));
                websiteCardsModel.setStrPwd(cursor.getString(3));
                websiteCardsModel.setStrUrl(cursor.getString(4));
                websiteCardsModel.setDescription(cursor.getString(5));

                String datetime = cursor.getString(6);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    Date date = dateFormat.parse(datetime);
                    websiteCardsModel.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return websiteCardsModel;
    }

    public void CopyAndCreateDataBase(Context context1) throws IOException {
        // Opening both handles makes the helper create or upgrade tokens.db at DB_PATH before it
        // is overwritten, and close then releases the connection so none holds the file while it
        // is replaced.
        SQLiteDatabase db_exits = this.getReadableDatabase();
        SQLiteDatabase db_write = this.getWritableDatabase();
        this.close();

        try {
            copyDataBase(context1);
        } catch (IOException io) {
            // Any IOException from the copy, such as no tokens.db in the files directory, surfaces
            // as an Error with a fixed message rather than as the declared IOException.
            throw new Error("ErrorCopyingDataBase");
        }
    }

    private void copyDataBase(Context context1) throws IOException {
        String outputFile = DB_PATH + DBNAME;
        // The source is tokens.db directly under the app's files directory; the target is the
        // database path set in the constructor.
        InputStream inputStream = new FileInputStream(context1.getFilesDir().getPath() + "/" + DBNAME);
        OutputStream outputStream = new FileOutputStream(outputFile);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, ending the loop, and each pass writes only the bytes
        // actually read, so a final partial chunk is not padded.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
        // Runs after both streams are closed, so the merge reopens the database through the helper
        // and sees the copied content.
        dataSavedGet();

        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Counted after the merge, so re-added notes and websites are included; TokenClass is the
        // table name Cupboard uses for the token class.
        long tokenCount = DatabaseUtils.queryNumEntries(sqLiteDatabase, "TokenClass");
        long websiteCount = DatabaseUtils.queryNumEntries(sqLiteDatabase, "website");

        adsMbSPClass.savedLongSharedPreferences("no_of_token", tokenCount);
        adsMbSPClass.savedLongSharedPreferences("no_of_pwd", websiteCount);
    }

    public void countBackupToken() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        long tokenCount = DatabaseUtils.queryNumEntries(sqLiteDatabase, "TokenClass");
        long websiteCount = DatabaseUtils.queryNumEntries(sqLiteDatabase, "website");

        adsMbSPClass.savedLongSharedPreferences("no_of_token", tokenCount);
        adsMbSPClass.savedLongSharedPreferences("no_of_pwd", websiteCount);
    }

    //  Elements of list1 that are not contained in list2
    public <T> List<T> difference(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();
        // Keeps the order and duplicates of list1 and matches through list2.contains, that is the
        // element type's equals; for example [a, b, b, c] minus [b] gives [a, c].
        for (T t : list1) {
            if (!list2.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }

    public List<TokenClass> receiveAllTokensFromDb() {
        // Reads the token collection URI through ProviderToken, which matches code 1 and returns
        // the whole table, and Cupboard turns each cursor row into a TokenClass.
        return cupboard().withCursor(cupboard().withContext(context).query(
                ProviderToken.GENERATE_TOKEN_URI,
                TokenClass.class
        ).getCursor()).list(TokenClass.class);
    }

    /**
     * Returns a raw ArrayList, so callers assign it to typed lists unchecked; the elements are
     * whatever was serialized under that key.
     */
    public ArrayList dataGetArray(String prefsName, String key) {
        ArrayList arrayList = new ArrayList();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // A missing key falls back to a serialized empty list, giving an empty list. An
            // unreadable stored string deserializes to null, which leaves the empty list.
            Object stored = ObjectSerializer.deserialize(sharedPreferences.getString(key, ObjectSerializer.serialize(new ArrayList<>())));
            if (stored != null) {
                arrayList = (ArrayList) stored;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //  Save list in sharedpreferences
    public void dataSaveArray(String prefsName, String key, ArrayList arrayList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            editor.putString(key, ObjectSerializer.serialize(arrayList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the snapshot is stored by the time the method returns.
        editor.commit();
    }

    // for old user data present in database
    public void oldDataMerge() {
        // Must run before CopyAndCreateDataBase: the lists stored here are what dataSavedGet later
        // compares with the copied database to find entries the copy dropped.
        List<TokenClass> getToken = receiveAllTokensFromDb();
        ArrayList<NoteModel> getNotes = getAllNotes();
        ArrayList<WebsiteModel> getWebsite = getAllWeb();
        // Each list has its own preferences file and key (Token/TokenList, Note/NoteList,
        // Website/WebsiteList), which dataSavedGet reads back by the same names.
        dataSaveArray("Token", "TokenList", (ArrayList) getToken);
        dataSaveArray("Note", "NoteList", getNotes);
        dataSaveArray("Website", "WebsiteList", getWebsite);
    }

    /**
     * With no earlier oldDataMerge all three lists come back empty, so nothing is re-added or
     * posted.
     */
    public void dataSavedGet() {
        ArrayList<TokenClass> getStoreToken = dataGetArray("Token", "TokenList");
        ArrayList<NoteModel> getStoredNotes = dataGetArray("Note", "NoteList");
        ArrayList<WebsiteModel> getStoreWebsite = dataGetArray("Website", "WebsiteList");
        // Notes present in the snapshot but absent from the restored table are re-added. addNote
        // gives each a new id and the current date.
        ArrayList<NoteModel> getNotes =  (ArrayList<NoteModel>)difference(getStoredNotes, getAllNotes());
        ArrayList<WebsiteModel> getWebsite = (ArrayList<WebsiteModel>)difference(getStoreWebsite, getAllWeb());
        for (int i = 0; i < getNotes.size(); i++) {
            addNote(getNotes.get(i));
        }
        for (int i = 0; i < getWebsite.size(); i++) {
            // Websites missing from the restored table are re-added the same way, with new ids and
            // the current date.
            addWebsite(getWebsite.get(i));
        }
        // Tokens are not inserted here; each one missing from the provider's rows is logged and
        // posted on the app bus as a CodeTokenEvent carrying its toString text.
        List<TokenClass> tokenList = difference(getStoreToken, receiveAllTokensFromDb());
        for (int i = 0; i < tokenList.size(); i++) {
            Log.e("TAG", "dataSavedGet: " + tokenList.get(i).toString());
            AppMainClass.getBus().post(new CodeTokenEvent(tokenList.get(i).toString()));
        }
    }

}
