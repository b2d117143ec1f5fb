/*
 * A ContentProvider that exposes only the TokenClass table, reading and writing it through
 * Cupboard on the database opened by NoteWebsiteDbService. It accepts two URI shapes: token for
 * the whole table and token/<number> for one row. Any other URI makes the table lookup, update or
 * delete throw IllegalArgumentException. Each write notifies observers of the given URI, and query
 * registers its cursor on the queried URI.
 */
package com.minelix.two.factor.generate.secure.code.dbClass;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ProviderToken extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Only the helper object is built here; the database itself is opened on the first
        // readable or writable request from a query or write.
        this.noteWebsiteDbService = new NoteWebsiteDbService(getContext());
        return true;
    }

    public static final String CODE_PROVIDER_AUTHORITY = "com.minelix.two.factor.generate.secure.code.provider";
    public static final Uri GENERATE_TOKEN_URI = Uri.parse("content://" + CODE_PROVIDER_AUTHORITY + "/token");
    public static final String TOKEN = "token";
    /**
     * Code 0 is one row (token/ followed by digits, since # matches only numbers) and code 1 is
     * the whole table; anything else gives NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private NoteWebsiteDbService noteWebsiteDbService;

    static {
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN + "/#", 0);
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN, 1);
    }

    private ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase writableDatabase = noteWebsiteDbService.getWritableDatabase();
        // CONFLICT_REPLACE makes an insert whose primary key already exists replace that row.
        long id = writableDatabase
                .insertWithOnConflict(cupboard().withEntity(getTokenTableClass(uri)).getTable(), null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
        getResolver().notifyChange(uri, null);
        // For example .../token with row id 7 gives .../token/7; a failed insert returns id -1 and
        // so a URI ending in /-1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase = noteWebsiteDbService.getReadableDatabase();
        if (URI_MATCHER.match(uri) == 0) {
            // A single-row URI (token/<id>) reads only that row.
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            // The id is bound as an argument appended after any caller arguments, matching the
            // placeholder concatenateWhere put at the end.
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        Cursor cursor = cupboard().withDatabase(readableDatabase)
                .query(getTokenTableClass(uri))
                .withProjection(projection)
                .withSelection(selection, selectionArgs)
                .orderBy(sortOrder).getCursor();
        // Ties the cursor to change notifications for the queried URI, which every write method
        // here reports.
        cursor.setNotificationUri(getResolver(), uri);
        return cursor;
    }

    private Class<?> getTokenTableClass(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == 0 || match == 1) {
            return TokenClass.class;
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Same URI check as getTokenTableClass, but returns the table name needed by the raw insert
     * calls in bulkInsert.
     */
    private String getTokenTableStr(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == 0 || match == 1) {
            return cupboard().getTable(TokenClass.class);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = noteWebsiteDbService.getWritableDatabase();
        long itemId = -1;
        int match = URI_MATCHER.match(uri);
        if (match == 0) {
            // The # pattern ensures the last segment is digits, so parsing fails only for a number
            // beyond the long range.
            itemId = Long.parseLong(uri.getLastPathSegment());
        } else if (match != 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (itemId != -1) {
            String itemClause = "_id=";
            if (!TextUtils.isEmpty(selection)) {
                itemClause = selection + " AND " + itemClause;
            }
            // The id is written as a literal and ANDed after any caller selection, e.g. token/12
            // with "a=?" becomes "a=? AND _id=12"; selectionArgs stay unchanged since no
            // placeholder is added.
            selection = itemClause + itemId;
        }
        int rowCount = cupboard().withDatabase(writableDatabase).update(TokenClass.class, contentValues, selection, selectionArgs);
        getResolver().notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db      = noteWebsiteDbService.getWritableDatabase();
        String     tableName = getTokenTableStr(uri);
        // All rows share one transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful, so every row from this call is rolled back and -1 is returned.
        db.beginTransaction();
        try {
            int count = 0;
            for (ContentValues cv : values) {
                try {
                    db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    count++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    db.endTransaction();
                    return -1;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            // An empty array commits nothing, returns 0 and notifies no one.
            if (count > 0) {
                getResolver().notifyChange(uri, null);
            }
            return count;
        } catch (Throwable ex) {
            db.endTransaction();
            return -1;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase writableDatabase = noteWebsiteDbService.getWritableDatabase();
        long itemId = -1;
        int match = URI_MATCHER.match(uri);
        if (match == 0) {
            itemId = Long.parseLong(uri.getLastPathSegment());
        } else if (match != 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (itemId != -1) {
            String itemClause = "_id=";
            if (!TextUtils.isEmpty(selection)) {
                itemClause = selection + " AND " + itemClause;
            }
            // Same id clause as in update, so token/12 deletes at most row 12 within the given
            // selection; the collection URI passes the caller's selection through unchanged.
            selection = itemClause + itemId;
        }
        int rowCount = cupboard().withDatabase(writableDatabase).delete(TokenClass.class, selection, selectionArgs);
        getResolver().notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
