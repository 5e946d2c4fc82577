/*
 * Changes the lock password by unlocking every locked file, saving the new password, then locking
 * again. On confirmation a worker thread shows a cleanup dialog and decrypts folder-name markers
 * into a map. It then unlocks each stored file and saves the password only if the count reaches
 * the number of files. Afterwards it rewrites the markers and relocks the files it unlocked. Each
 * pass clears the locker's cancel flag first and raises it after, and the activity finishes with
 * RESULT_OK only when the password was saved.
 */
package app.telvavan.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.LockSettingsActivity;

import app.filelock.TelvaVan;
import app.filelock.FileUtils;
import telvavan.model.FileEntry;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ConfirmUnlockListener implements DialogInterface.OnClickListener {
    public final LockSettingsActivity activity;
    public final String password;
    /**
     * Passed to savePassword along with password once every file is counted as unlocked.
     */
    public final int lockMode;

    public ConfirmUnlockListener(LockSettingsActivity activity, String password, int lockMode) {
        this.activity = activity;
        this.password = password;
        this.lockMode = lockMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes before the long work starts; the rest runs on a new thread, and UI
        // changes are posted through runOnUiThread.
        dialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.cleanupHelper.show(activity.locker);
                    }
                });
                int unlockedFileCount = 0;
                // Every stored entry whose path ends in ".file_locker"; its size is the count that
                // must be reached before saving. When it is empty, the count of 0 already matches
                // and the password is saved straight away.
                ArrayList<FileEntry> items = activity.lockStore.getFiles("path LIKE '%.file_locker'", null);
                final ArrayList<FileEntry> unlockedItems = new ArrayList<FileEntry>();
                // Maps each marker path to its decrypted folder name; it is filled in the first
                // pass and written back re-encrypted after the save.
                HashMap<String, String> folderNames = new HashMap<String, String>();
                int indexInfo = 1;
                // If the crypto helper cannot be cloned, neither loop runs and the count stays 0,
                // so the change fails unless there were no locked files.
                if (LockSettingsActivity.cloneCryptoHelper(activity)) {
                    activity.locker.setCanceled(false);
                    final int n = items.size();

                    // Unlock folder names
                    ArrayList<FileEntry> folderMarkers = activity.lockStore.getFiles("name=?",
                            new String[]{".locked_folder_name.file_locker"});
                    for (FileEntry item : folderMarkers) {
                        if (activity.locker.isCanceled()) {
                            Logger.warn("LockSettingsActivity: unlocking folder: canceled");
                            break;
                        }
                        final File file = new File(item.path);
                        // Counter text such as "2/5" for the second of five markers; indexInfo is
                        // reset to 1 before each later loop.
                        activity.cleanupHelper.updateMessage(activity.locker, file.getParent(), false, true, indexInfo++ + "/" + folderMarkers.size());
                        String contents = FileUtils.readFile(file);
                        contents = activity.cryptoHelper.decryptFileName(contents);
                        // A marker whose name cannot be decrypted stays out of the map, so it is
                        // not rewritten later.
                        if (contents != null) {
                            folderNames.put(item.path, contents);
                        }
                    }
                    indexInfo = 1;
                    for (FileEntry item : items) {
                        if (activity.locker.isCanceled()) {
                            Logger.warn("LockSettingsActivity: unlocking: canceled");
                            break;
                        }
                        // Copied into a final so the anonymous listener can use it.
                        final String counter = indexInfo++ + "/" + n;
                        TelvaVan.LockResult result = null;
                        result = activity.locker.unlockFile(activity, activity.cryptoHelper, item, null,
                                new FileProgressListener() {
                                    @Override
                                    public void onProgress(long loaded, long total, String path) {
                                        activity.cleanupHelper.updateProgress(loaded, total, path);
                                    }

                                    @Override
                                    public void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode) {
                                    }

                                    @Override
                                    public void onMessage(String msg, boolean canceled, boolean cannotCancel) {
                                        activity.cleanupHelper.updateMessage(activity.locker, msg, canceled, cannotCancel, counter);
                                    }
                                });
                        // On success the old record is dropped, and the entry is rebuilt from the
                        // decrypted output file and stored again. It is also kept for relocking.
                        if (result.errorMessage == null) {
                            activity.lockStore.deleteFile(item.path);
                            FileEntry.populate(item, new File(result.outputPath));
                            activity.lockStore.updateFile(item);
                            unlockedItems.add(item);
                        }
                        // Stop on any error other than the tolerated ones
                        if (result.errorMessage != null && !result.errorMessage.equals("File not found")
                                && !result.errorMessage.equals("Password may be wrong")
                                && !result.errorMessage.equals("Format may be wrong")
                                && !result.errorMessage.equals("Incompatible version")) {
                            // Any other error ends the pass early and leaves the count short, so
                            // the password is not saved. The four listed errors fall through and
                            // are counted even though that file stays locked.
                            break;
                        }
                        // Set for every counted file, tolerated failures included, and returned in
                        // the result intent.
                        activity.isChangedLockedFiles = true;
                        ++unlockedFileCount;
                    }
                    // Raises the cancel flag again, so the locker reads as idle between the
                    // passes.
                    activity.locker.setCanceled(true);
                }

                boolean success = false;
                // A cancel, a hard error or a failed clone each leave the count below
                // items.size(), which shows the failure toast instead of saving.
                if (unlockedFileCount != items.size()) {
                    Logger.error("LockSettingsActivity: Failed to unlock all:" + unlockedFileCount + "/" + items.size());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), R.string.change_password_failed_cannot_unlock, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    success = activity.savePassword(password, lockMode, true);
                }

                // Runs whether or not the password was saved, cloning the crypto helper again
                // after savePassword before markers are rewritten and files relocked.
                if (LockSettingsActivity.cloneCryptoHelper(activity)) {
                    activity.locker.setCanceled(false);
                    final int n = folderNames.entrySet().size();
                    indexInfo = 1;
                    for (Map.Entry<String, String> entry : folderNames.entrySet()) {
                        if (activity.locker.isCanceled()) {
                            Logger.warn("LockSettingsActivity: locking folder: canceled");
                            break;
                        }
                        final File file = new File(entry.getKey());
                        final TelvaVan locker = activity.locker;
                        File parentFile = file.getParentFile();
                        // The display path is the marker's grandparent plus the decrypted name: a
                        // marker /a/b/.locked_folder_name.file_locker holding "X" gives "/a/X".
                        // When there is no parent, ".." is used.
                        String path = new StringBuilder().append(parentFile != null ? parentFile.getParent() : "..")
                                .append("/").append(entry.getValue()).toString();
                        activity.cleanupHelper.updateMessage(locker, path, false, false, indexInfo++ + "/" + n);
                        String contents = activity.cryptoHelper.encryptFileName(entry.getValue());
                        // Overwrites the same marker file with the name encrypted by the helper
                        // now in place.
                        FileUtils.writeFile(activity, null, contents, file);
                    }
                    indexInfo = 1;
                    // Only files unlocked in the first pass are relocked; tolerated failures were
                    // never added to unlockedItems.
                    for (FileEntry item : unlockedItems) {
                        if (activity.locker.isCanceled()) {
                            Logger.warn("LockSettingsActivity: locking: canceled");
                            break;
                        }
                        final String counter = indexInfo++ + "/" + unlockedItems.size();
                        TelvaVan.LockResult result = activity.locker.lockFile(activity, activity.cryptoHelper, item, new FileProgressListener() {
                            @Override
                            public void onProgress(long loaded, long total, String path) {
                                activity.cleanupHelper.updateProgress(loaded, total, path);
                            }

                            @Override
                            public void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode) {
                            }

                            @Override
                            public void onMessage(String msg, boolean canceled, boolean cannotCancel) {
                                activity.cleanupHelper.updateMessage(activity.locker, msg, canceled, cannotCancel, counter);
                            }
                        });
                        if (result.errorMessage == null) {
                            activity.lockStore.deleteFile(item.path);
                            FileEntry.populate(item, new File(result.outputPath));

                            // The new lock result replaces the stored decrypt state and original
                            // name, and the password-failed flag is cleared.
                            item.passwordFailed = false;
                            item.decryptState = result.resultCode;
                            item.decryptedName = result.originalName;
                            activity.lockStore.updateFile(item);

                            activity.isChangedLockedFiles = true;
                        }
                    }
                    activity.locker.setCanceled(true);
                }
                // Copied into a final local so the UI runnable can read it.
                final boolean passwordSaved = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cleanup dialog is dismissed in every case. The activity finishes and
                        // returns the changed-files flag only when the password was saved;
                        // otherwise it stays open after the toast.
                        activity.cleanupHelper.dismiss();
                        if (passwordSaved) {
                            Intent intent = new Intent();
                            intent.putExtra("is_changed_locked_files", activity.isChangedLockedFiles);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                });
            }
        }).start();
    }
}
