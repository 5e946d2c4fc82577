/*
 * Keeps a record of locked files and folders in a content provider table at
 * AppConstants.FILES_URI, keyed by path. getFiles reads rows into FileEntry objects, newest lock
 * first; updateFile writes one entry, updating the row for its path or inserting a new one;
 * updatePath rewrites stored paths when a folder moves; containsLockedFile checks a folder for
 * locked files on disk and prunes records whose file is gone. Provider failures are logged and
 * become empty or partial results rather than thrown, except in deleteFile.
 */
package app.filelock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;


import app.telvavan.ui.AppConstants;
import logging.Logger;
import debug.DebugLog;

import telvavan.model.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LockedFileDatabase {
    public static final String LOG_TAG = DebugLog.tag(LockedFileDatabase.class, new StringBuilder(), ":");
    /**
     * Only used to reach the ContentResolver; every query, update, insert and delete goes through
     * it.
     */
    public final Context context;

    public LockedFileDatabase(Context context) {
        this.context = context;
    }

    /**
     * Maps each cursor row to a FileEntry, reading columns by name. A row that fails to map is
     * logged and skipped, so the list can be shorter than the cursor; if the query itself fails,
     * whatever was built so far is returned.
     */
    public final ArrayList<FileEntry> getFiles(String selection, String[] selectionArgs) {
        ArrayList<FileEntry> arrayList = new ArrayList<>();
        try {
            // Sorted by last_locked_time descending, so the most recently locked entries come
            // first.
            Cursor cursor = this.context.getContentResolver().query(AppConstants.FILES_URI, null, selection, selectionArgs, "last_locked_time COLLATE NOCASE DESC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                arrayList.add(new FileEntry(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("root")), cursor.getString(cursor.getColumnIndex("parent")), cursor.getInt(cursor.getColumnIndex("is_sdcard")) == 1, cursor.getInt(cursor.getColumnIndex("is_file")) == 1, cursor.getLong(cursor.getColumnIndex("file_size")), cursor.getInt(cursor.getColumnIndex("item_count")), cursor.getLong(cursor.getColumnIndex("last_modified_time")), cursor.getInt(cursor.getColumnIndex("is_locked")) == 1, cursor.getInt(cursor.getColumnIndex("locked_item_count")), cursor.getLong(cursor.getColumnIndex("last_locked_time"))));
                            } catch (Exception e) {
                                Logger.log(LOG_TAG + "getFiles: file:" + e);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable e) {
                    // On any failure the cursor is closed before rethrowing, keeping a close error
                    // as a suppressed exception; the outer catch then logs Exceptions while Errors
                    // escape.
                    try {
                        cursor.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                    throw e;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "getFiles: ", e);
        }
        return arrayList;
    }

    /**
     * Saves one entry as an upsert by path: the full column set is first applied as an update to
     * the row with the same path, and only if no row changed is it inserted. A null entry is
     * ignored.
     */
    public final void updateFile(FileEntry fileEntry) {
        if (fileEntry == null) {
            return;
        }
        // A lockedTime of 0 counts as unset; if no stored row has this path it is saved as 0.
        if (fileEntry.lockedTime == 0) {
            // An entry refreshed from disk keeps the lock time stored when its file was locked.
            for (FileEntry stored : getFiles("path=?", new String[]{fileEntry.path})) {
                fileEntry.lockedTime = stored.lockedTime;
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", fileEntry.getName());
        contentValues.put("path", fileEntry.path);
        contentValues.put("root", fileEntry.rootPath);
        contentValues.put("parent", fileEntry.parentPath);
        contentValues.put("is_sdcard", Boolean.valueOf(fileEntry.onSdCard));
        contentValues.put("is_file", Boolean.valueOf(fileEntry.file));
        contentValues.put("file_size", Long.valueOf(fileEntry.size));
        contentValues.put("item_count", Integer.valueOf(fileEntry.childCount));
        contentValues.put("last_modified_time", Long.valueOf(fileEntry.modifiedTime));
        contentValues.put("is_locked", Boolean.valueOf(fileEntry.locked));
        contentValues.put("locked_item_count", Integer.valueOf(fileEntry.lockedItemCount));
        contentValues.put("last_locked_time", Long.valueOf(fileEntry.lockedTime));
        try {
            if (this.context.getContentResolver().update(AppConstants.FILES_URI, contentValues, "path=?", new String[]{fileEntry.path}) > 0) {
                return;
            }
            if (this.context.getContentResolver().insert(AppConstants.FILES_URI, contentValues) != null) {
                return;
            }
            // Reached when no row matched and insert returned a null Uri; the entry is not saved,
            // only logged.
            Logger.log(LOG_TAG + "can't updateFile: insert:" + fileEntry.path);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder().append(LOG_TAG).append("can't updateFile:"), fileEntry.path, ", exception: ", e);
        }
    }

    /**
     * Moves every stored path under oldParentPath to newParentPath, one update per row, by
     * replacing the first occurrence of the old prefix. Only the path column changes; root and
     * parent stay as stored. Example: "/sdcard/A" to "/sdcard/B" turns "/sdcard/A/x.jpg" into
     * "/sdcard/B/x.jpg".
     */
    public final void updatePath(String oldParentPath, String newParentPath) {
        // The trailing slash keeps the match to the folder's contents, so "/sdcard/A" does not
        // also select "/sdcard/AB/...".
        String oldParent = oldParentPath.endsWith("/") ? oldParentPath : DebugLog.concat(oldParentPath, "/");
        String newParent = newParentPath.endsWith("/") ? newParentPath : DebugLog.concat(newParentPath, "/");
        try {
            // Appending '%' to the bound argument makes a prefix match without building SQL from
            // the path.
            Cursor query = this.context.getContentResolver().query(AppConstants.FILES_URI, null, "path LIKE ? || '%'", new String[]{oldParent}, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        do {
                            try {
                                String path = query.getString(query.getColumnIndex("path"));
                                ContentValues values = new ContentValues();
                                // Quoting makes regex characters in the old path and '$' or '\' in
                                // the new path literal.
                                values.put("path", path.replaceFirst(Pattern.quote(oldParent), Matcher.quoteReplacement(newParent)));
                                this.context.getContentResolver().update(AppConstants.FILES_URI, values, "path=?", new String[]{path});
                            } catch (Exception e) {
                                Logger.log(LOG_TAG + "updatePath: file:" + e);
                            }
                        } while (query.moveToNext());
                    }
                } catch (Throwable th) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "updatePath: ", e);
        }
    }

    /**
     * Deletes the record with exactly this path and returns how many rows went; unlike the other
     * methods, provider exceptions reach the caller. A null path is sent as the string "null".
     */
    public final int deleteFile(String filePath) {
        return this.context.getContentResolver().delete(AppConstants.FILES_URI, "path=?", new String[]{String.valueOf(filePath)});
    }

    /**
     * Returns true as soon as one record under dirPath names a .file_locker file that still exists
     * on disk; records met whose file is missing are deleted along the way.
     */
    public final boolean containsLockedFile(String dirPath) {
        String dirPrefix = dirPath;
        if (!dirPrefix.endsWith("/")) {
            dirPrefix = DebugLog.concat(dirPrefix, "/");
        }
        try {
            // The '%' also spans '/', so files in nested subfolders match as well.
            Cursor query = this.context.getContentResolver().query(AppConstants.FILES_URI, null, "path LIKE ? || '%.file_locker'", new String[]{dirPrefix}, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        do {
                            try {
                                String filePath = query.getString(query.getColumnIndex("path"));
                                // LIKE treats "_" as a wildcard and ignores case, so rows of other
                                // folders are skipped here.
                                if (!filePath.startsWith(dirPrefix)) {
                                    continue;
                                }
                                if (new File(filePath).exists()) {
                                    // Closed here because returning skips the close after the
                                    // loop.
                                    query.close();
                                    return true;
                                }
                                // stale entry: the file is gone, drop its record
                                deleteFile(filePath);
                            } catch (Exception e) {
                            }
                        } while (query.moveToNext());
                    }
                } catch (Throwable th) {
                    try {
                        query.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG + "containsLockedFile: " + e.toString());
        }
        return false;
    }
}
