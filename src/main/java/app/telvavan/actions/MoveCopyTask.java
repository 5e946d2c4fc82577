/*
 * Moves or copies every selected item into the activity's destFolder on a worker thread. The
 * activity's isMoving and isCopying flags choose the branch, and selectedItems, progressView and
 * database are shared with the activity. For each item the task posts a progress label, tries the
 * file system change through FileUtils, and then updates the locked-file database to match the new
 * location. Failures only log or toast, and the loop moves on. Busy flags are set first and reset
 * at the end, after which move/copy mode is left and the list is refreshed on the UI thread.
 */
package app.telvavan.actions;

import android.database.Cursor;
import android.widget.Toast;

import app.telvavan.ui.AppToast;
import common.FileContentProvider;
import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import app.filelock.FileUtils;
import app.filelock.LockedFileDatabase;
import logging.Logger;
import telvavan.model.FileEntry;
import telvavan.model.ItemWrapper;
import debug.DebugLog;

import java.io.File;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MoveCopyTask implements Runnable {

    public final MainActivity activity;

    public MoveCopyTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.telvaVan.setIdle(false);
        activity.setProcessing(true);
        // With no destination folder nothing is processed, but the flags are still reset and the
        // UI still refreshed below.
        if (activity.destFolder != null) {
            int i = 1;
            int j = activity.selectedItems.size();
            // Iterates over keys so that each key can be compared with its entry's current path.
            for (String path : activity.selectedItems.keySet()) {
                if (activity.telvaVan.isCanceled()) {
                    break;
                }
                ItemWrapper wrapper = activity.selectedItems.get(path);
                Objects.requireNonNull(wrapper);
                FileEntry entry = wrapper.entry;
                // A wrapper whose entry path no longer matches its key is skipped. For example,
                // key /a/x.txt with entry path /a/y.txt is only logged.
                if (!path.equals(entry.path)) {
                    Logger.error("doMoveCopy: item changed: " + path + " >> " + entry.path);
                    continue;
                }
                final String name = entry.getAlias();
                ProgressView pv = activity.progressView;
                final String msg = activity.context.getString(activity.isMoving ? (entry.file ? R.string.moving_file : R.string.moving_folder) : (entry.file ? R.string.coping_file : R.string.coping_folder));
                // Joins the parent path and alias: parent /sdcard/Pics and alias cat.jpg give the
                // label /sdcard/Pics/cat.jpg.
                final String path1 = entry.parentPath + "/" + name;
                final String state = i + "/" + j;
                pv.activity.runOnUiThread(new UpdateLabelsTask(pv, msg, path1, state));
                i++;

                final File file = new File(entry.path);
                File dest = null;
                if (activity.isMoving) { // move
                    File toFolder = activity.destFolder;
                    // Moving into the item's own parent, or into a folder under the item, is
                    // refused. dest stays null, so the could-not-move toast appears.
                    if (toFolder.getAbsolutePath().equals(file.getParent())) {
                        Logger.error("MainActivity: doMove: dest folder is same src folder");
                    } else if (MainActivity.isSubfolder(file, toFolder)) {
                        Logger.error("MainActivity: doMove: dest folder is subfolder of src folder");
                    } else {
                        File nf = new File(toFolder, file.getName());
                        // A null result from checkNewFile is treated as an existing target, and
                        // the item is skipped with a log line.
                        nf = FileUtils.checkNewFile(nf, false);
                        if (nf != null) {
                            // The modification time is read before renameTo and put back on the
                            // new file after a successful plain rename.
                            long tmod = file.lastModified();
                            if (file.renameTo(nf)) {
                                nf.setLastModified(tmod);
                                dest = nf;
                            } else {
                                // When renameTo fails, for example across file systems,
                                // FileUtils.moveFile is tried through storageAccess and reports to
                                // the progress view.
                                if (FileUtils.moveFile(activity.context, activity.storageAccess, file, nf, activity.progressView)) {
                                    dest = nf;
                                }
                            }
                        } else {
                            Logger.error("MainActivity: doMove: target file exists");
                        }
                    }
                    if (dest != null) {
                        // A moved file's database row is deleted. A moved folder instead has its
                        // stored path rewritten from the old to the new absolute path.
                        if (entry.file) {
                            activity.database.deleteFile(entry.path);
                        } else {
                            activity.database.updatePath(file.getAbsolutePath(), dest.getAbsolutePath());
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.makeText(activity.context, activity.context.getString(R.string.could_not_move_ps, name), Toast.LENGTH_SHORT).show2();
                            }
                        });
                    }
                } else if (activity.isCopying) { // copy
                    File dest1 = activity.destFolder;
                    // Copying refuses only a destination under the item itself. Copying into the
                    // same parent is left to checkNewFile.
                    if (MainActivity.isSubfolder(file, dest1)) {
                        Logger.error("MainActivity: doCopy: dest folder is subfolder of src folder");
                    } else {
                        File nf = new File(dest1, file.getName());
                        nf = FileUtils.checkNewFile(nf, false);
                        if (nf != null) {
                            if (FileUtils.copyFile(activity.context, activity.storageAccess, file, nf, activity.progressView)) {
                                dest = nf;
                            }
                        } else {
                            Logger.error("MainActivity: doCopy: target file exists");
                        }
                    }
                    if (dest != null) {
                        if (!entry.file) {
                            // Add database entries for everything inside the copied folder
                            LockedFileDatabase db = activity.database;
                            // Both prefixes end with '/', so copying /a/b matches /a/b/c but not
                            // /a/bc.
                            String srcPrefix = file.getAbsolutePath() + "/";
                            String destPrefix = DebugLog.concat(dest.getAbsolutePath(), "/");
                            // Quotes are doubled so the path stays inside the SQL string literal
                            try (Cursor cursor = db.context.getContentResolver()
                                    .query(FileContentProvider.CONTENT_URI, null, "path LIKE '" + srcPrefix.replace("'", "''") + "%'", null, null)) {
                                // A null cursor or an empty result skips the loop, so no rows are
                                // changed for the copy.
                                if (cursor != null && cursor.moveToFirst()) {
                                    // Pattern.quote makes regex characters in the source path
                                    // literal, and quoteReplacement does the same for '$' and '\'
                                    // in the destination.
                                    String quotedSrc = Pattern.quote(srcPrefix);
                                    do {
                                        try {
                                            // Each row is rebuilt column by column into a
                                            // FileEntry, keeping its _id, before its path is
                                            // rewritten.
                                            FileEntry copied = new FileEntry(cursor.getInt(cursor.getColumnIndex("_id")),
                                                    cursor.getString(cursor.getColumnIndex("name")),
                                                    cursor.getString(cursor.getColumnIndex("path")),
                                                    cursor.getString(cursor.getColumnIndex("root")),
                                                    cursor.getString(cursor.getColumnIndex("parent")),
                                                    cursor.getInt(cursor.getColumnIndex("is_sdcard")) == 1,
                                                    cursor.getInt(cursor.getColumnIndex("is_file")) == 1,
                                                    cursor.getLong(cursor.getColumnIndex("file_size")),
                                                    cursor.getInt(cursor.getColumnIndex("item_count")),
                                                    cursor.getLong(cursor.getColumnIndex("last_modified_time")),
                                                    cursor.getInt(cursor.getColumnIndex("is_locked")) == 1,
                                                    cursor.getInt(cursor.getColumnIndex("locked_item_count")),
                                                    cursor.getLong(cursor.getColumnIndex("last_locked_time")));
                                            // Swaps the matched prefix: copying /a/b into /x turns
                                            // /a/b/c/d.txt into /x/b/c/d.txt. The LIKE filter
                                            // guarantees the first occurrence is the leading one.
                                            copied.setPath(copied.path.replaceFirst(quotedSrc, Matcher.quoteReplacement(destPrefix)));
                                            db.updateFile(copied);
                                        } catch (Exception e) {
                                            Logger.error(LockedFileDatabase.TAG + "insertPath: file:" + e);
                                        }
                                    } while (cursor.moveToNext());
                                }
                            } catch (Exception e) {
                                // Query or cursor failures are logged and do not stop the
                                // remaining selected items.
                                DebugLog.logError(new StringBuilder(), LockedFileDatabase.TAG, "insertPath: ", e);
                            }
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.makeText(activity.context, activity.context.getString(R.string.could_not_copy_ps, name), Toast.LENGTH_SHORT).show2();
                            }
                        });
                    }
                }
            }
        }
        // Runs whether the loop finished, was canceled or never started because destFolder was
        // null.
        activity.setProcessing(false);
        activity.telvaVan.setIdle(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setMoveCopyMode(false);
                activity.refreshList(false, true);
            }
        });
    }
}
