/*
 * Exposes the app's SQLite tables through a ContentProvider with three URI patterns: one
 * preference row (preference/<key>), the bare preference path, and the files table. Every
 * operation takes the table name from the first path segment. So "preference/theme" targets table
 * preference with _key "theme", and "files" targets table files with the caller's selection.
 * Single-preference inserts and updates notify observers on a built URI that carries the action,
 * key and value, while file operations send no notification. Each method catches every exception,
 * logs it and returns 0 or null.
 */
package dev.soldavo.android.telvavan.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.telvavan.ui.AppConstants;
import app.telvavan.ui.DatabaseHelper;

import logging.Logger;

public class XProvider extends ContentProvider {

    /**
     * Match codes are 1 for preference/<key>, 2 for the bare preference path and 3 for files. Each
     * method's switch handles only 1 and 3, and other codes reach the default log branch.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
         uriMatcher.addURI("dev.example.android.telvavan.provider", "preference/*", 1);
         uriMatcher.addURI("dev.example.android.telvavan.provider", "preference", 2);
         uriMatcher.addURI("dev.example.android.telvavan.provider", "files", 3);
    }

    /**
     * This is built in onCreate only when a Context exists. If it stays null, each call throws
     * inside its try block and returns 0 or null.
     */
    public DatabaseHelper database;

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            // don't to throw exception while db is null
            if (db == null) {
                return count;
            }
            switch (uriMatcher.match(uri)){
                // single preference
                case 1:
                    // Segment 0 is the table and segment 1 the key. Rows whose _key equals the
                    // last segment are removed, and the caller's selection is ignored.
                    final String key = uri.getPathSegments().get(1);
                    count = db.delete(uri.getPathSegments().get(0), "_key = ?", new String[]{key});
                    break;

                // all files
                case 3:
                    // Selection and args pass straight through, and SQLiteDatabase.delete with a
                    // null selection removes every row.
                    count = db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    break;
                default:
                    Logger.warn("XProvider:delete: unknown URI = " + uri);
            }

        } catch (Exception e) {
            Logger.error("XProvider:delete: failed: " + e);
        }
        return count;
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            // don't to throw exception while db is null
            if (db == null) {
                return resultUri;
            }
            switch (uriMatcher.match(uri)) {
                // single preference
                case 1:
                    // Key and value are read only to build the notification URI. The whole values
                    // object is what gets inserted, so it must hold the column data itself.
                    String key = values.getAsString("_key");
                    String value = values.getAsString("value");

                    // SQLiteDatabase.insert returns -1 on failure, so a row id of 0 or more means
                    // the row was written. For example, key "theme" and value "dark" notify
                    // PREFERENCE_URI + "/insert/theme/dark".
                    if (db.insert(uri.getPathSegments().get(0), null, values) >= 0) {
                        resultUri = Uri.parse( AppConstants.PREFERENCE_URI.toString() + "/insert/" + key + "/" + value);
                        // Notifies observers registered against this provider
                        getContext().getContentResolver().notifyChange(resultUri, null);
                    }
                    break;

                //Insert values to a table
                case 3:
                    String filePath = values.getAsString("path");
                    // Rows without a path are refused before the table is touched, which leaves
                    // resultUri null.
                    if (filePath != null && db.insert(uri.getPathSegments().get(0), null, values) >= 0) {
                        resultUri = Uri.parse( AppConstants.FILES_URI.toString() + "/insert/" + filePath);
                    }
                    break;
                default:
                    Logger.warn("XProvider:insert: unknown URI = " + uri);
                    break;
            }
        } catch (Exception e) {
            Logger.error("XProvider:insert: failed: " + e);
            return null;
        }
        return resultUri;
    }


    @Override
    public final boolean onCreate() {
        final Context context = getContext();
        if (context != null) {
            // The helper is only created here, so every other method depends on onCreate having
            // run with a Context.
            database =  new DatabaseHelper(context);
        }
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            // don't to throw exception while db is null
            if (db == null) {
                return null;
            }
            //Tries to get the matched id
            switch (uriMatcher.match(uri)) {
                // single preference
                case 1:
                    // The key in segment 1 is the only filter, and the caller's selection is
                    // ignored. A returned Cursor belongs to the caller, who must close it.
                    cursor = db.query(uri.getPathSegments().get(0), projection, "_key=?", new String[]{uri.getPathSegments().get(1)},
                            null, null, sortOrder);
                    break;
                // all files
                case 3:
                    cursor = db.query(uri.getPathSegments().get(0), projection, selection, args,
                            null, null, sortOrder);
                    break;
                default:
                    Logger.warn("XProvider:query: unknown URI = " + uri);
            }
        } catch (Exception e) {
            Logger.error("XProvider:query: failed: " + e);
        }
        // This is null when the database is unavailable, the URI is unknown or the query throws.
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            // don't to throw exception while db is null
            if (db == null) {
                return count;
            }
            switch (uriMatcher.match(uri)) {

                // single preference
                case 1:
                    String key = uri.getPathSegments().get(1);
                    String value = values.getAsString("value");
                    // A missing "value" returns 0 with no write, because the notification URI
                    // needs it.
                    if (value == null) {
                        return count;
                    }

                    count = db.update( uri.getPathSegments().get(0), values,"_key=?", new String[]{key});
                    // Observers hear only about updates that changed at least one row. Updating a
                    // key that doesn't exist returns 0 without any notification.
                    if (count > 0) {
                        // Notifies observers registered against this provider
                        Uri updateUri = Uri.parse( AppConstants.PREFERENCE_URI.toString()
                                + "/update/" + uri.getPathSegments().get(1)
                                + "/" + value);
                        getContext().getContentResolver().notifyChange(updateUri, null);
                    }
                    break;

                // all files
                case 3:
                    count = db.update(uri.getPathSegments().get(0), values, selection, args);
                    break;
                default:
                    Logger.warn("XProvider:update: unknown URI = " + uri);
            }
        } catch (Exception e) {
            Logger.error("XProvider:update: failed: " + e);
        }
        return count;
    }

}
