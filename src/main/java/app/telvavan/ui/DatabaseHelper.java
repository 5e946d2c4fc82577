/*
 * Creates and opens the app's SQLite database, which has a preference key/value table and a files
 * table describing files and folders.
 */
package app.telvavan.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, "telvavan.db", null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // Both CREATE statements share one transaction, so if the second one fails, neither table
        // is kept.
        db.beginTransaction();
        try {
            // _key is UNIQUE, so inserting a second row with the same key fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS preference (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT NOT NULL UNIQUE, value TEXT);");
            // path is UNIQUE and root is NOT NULL, so each path can appear in at most one row.
            db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT NOT NULL UNIQUE, root TEXT NOT NULL, parent TEXT, is_sdcard INTEGER, is_file INTEGER, file_size INTEGER, item_count INTEGER, last_modified_time INTEGER, is_locked INTEGER, locked_item_count INTEGER, last_locked_time INTEGER);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
}
