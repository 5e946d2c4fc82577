/*
 * Renames one item on a worker thread along one of three paths. A folder without the lock marker
 * file, or an unlocked file, gets a plain rename. A marked folder gets an encrypted-name rename. A
 * locked file is decrypted through TelvaVan, renamed and encrypted again. The database is updated
 * after each successful step. Busy flags wrap the work, and afterwards the UI thread leaves
 * selection mode and either refreshes the list or shows a could-not-rename toast.
 */
package app.telvavan.actions;

import android.widget.Toast;

import app.telvavan.ui.AppToast;
import app.lock.FileCipher;
import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import app.filelock.TelvaVan;
import app.filelock.FileUtils;
import telvavan.model.FileEntry;

import java.io.File;

public final class RenameTask implements Runnable {

    public final FileEntry item;
    public final String newName;
    public final MainActivity activity;

    public RenameTask(MainActivity activity, FileEntry item, String newName) {
        this.activity = activity;
        this.item = item;
        this.newName = newName;
    }

    @Override
    public void run() {
        activity.telvaVan.setIdle(false);
        activity.setProcessing(true);
        ProgressView pv = activity.progressView;
        final String msg = activity.context.getString(item.file ? R.string.renaming_file : R.string.renaming_folder);
        final String path = item.getAlias();
        // The third progress label shows the new name instead of an i/j count.
        final String state = newName;

        pv.activity.runOnUiThread(new UpdateLabelsTask(pv, msg, path, state));

        boolean success = false;
        File file1 = new File(item.path);
        if (!item.file) {
            // A folder counts as locked when this marker file exists inside it.
            File check = new File(file1, ".locked_folder_name.file_locker");
            if (!check.exists()) { // not lock folder
                java.io.File nf = new java.io.File(file1.getParent(), newName);
                if (FileUtils.renameFile(activity.context, activity.storageAccess, file1, nf)) {
                    success = true;
                    // The database path is updated from the folder's old absolute path to its new
                    // one.
                    activity.database.updatePath(file1.getAbsolutePath(), nf.getAbsolutePath());
                }
            } else {
                // Without a valid FileCipher a marked folder is not renamed, so success stays
                // false and the toast is shown.
                if (FileCipher.isValid()) {
                    // The new name is encrypted, the folder is renamed to a name built from it,
                    // and the encrypted name is written into the renamed folder's marker file.
                    String newName1 = FileCipher.getInstance().encryptFileName(newName);
                    java.io.File nf = new java.io.File(file1.getParent(), MainActivity.buildFolderName(file1, newName1));
                    if (FileUtils.renameFile(activity.context, activity.storageAccess, file1, nf)) {
                        success = true;
                        activity.database.updatePath(file1.getAbsolutePath(), nf.getAbsolutePath());
                        FileUtils.writeFile(activity.context, activity.storageAccess, newName1, new File(nf, ".locked_folder_name.file_locker"));
                    }
                }
            }
        } else {
            java.io.File nf = new java.io.File(file1.getParent(), newName);
            // For an unlocked file nf is simply the sibling file with the new name.
            if (!item.locked) { // rename if not locked
                success = FileUtils.renameFile(activity.context, activity.storageAccess, file1, nf);
            } else if (FileCipher.isValid()) { // re-encrypt with new name
                final FileProgressListener listener = new FileProgressListener() {
                    @Override
                    public void onProgress(long total, long progress, String path) {
                        activity.progressView.updateProgress(total, progress, path);
                    }

                    @Override
                    public void onFileComplete(File file, boolean b, boolean renamed, boolean cancelled) {
                    }

                    @Override
                    public void onMessage(String message, boolean determinated, boolean error) {
                        ProgressView pv = activity.progressView;
                        pv.showMessage(activity.telvaVan, message, determinated, error);
                    }
                };
                // Decrypt
                TelvaVan telvaVan = activity.telvaVan;
                // A null errorMessage means success, and outputPath then holds the decrypted file.
                TelvaVan.LockResult res = telvaVan.unlockFile(activity.context, FileCipher.getInstance(), item, null, listener);
                if (res.errorMessage == null) {
                    // The locked file's row is dropped because the decrypted output has replaced
                    // that file.
                    activity.database.deleteFile(item.path);
                    File temp = new File(res.outputPath);
                    success = FileUtils.renameFile(activity.context, activity.storageAccess, temp, nf);
                    // If the rename fails, the decrypted file keeps its output name and is locked
                    // again under it, but success stays false, so the user is told the rename
                    // failed.
                    if (!success) {
                        nf = temp;
                    }

                    // item is refreshed from the file on disk so that lockFile works on the
                    // renamed decrypted file.
                    FileEntry.populate(item, nf); // update new name
                    activity.database.updateFile(item);

                    // Encrypt
                    TelvaVan locker = activity.telvaVan;
                    // If locking reports an error, the item keeps the row written above for the
                    // decrypted file.
                    res = locker.lockFile(activity.context, FileCipher.getInstance(), item, listener);
                    if (res.errorMessage == null) {
                        // On success the plain file's row is replaced by one describing the new
                        // encrypted output, carrying the result code and original name.
                        activity.database.deleteFile(item.path);
                        FileEntry.populate(item, new File(res.outputPath));
                        item.passwordFailed = false;
                        item.decryptState = res.resultCode;
                        item.decryptedName = res.originalName;
                        activity.database.updateFile(item);
                    }
                }
            }
        }

        activity.setProcessing(false);
        activity.telvaVan.setIdle(true);
        // Trigger view update
        boolean success1 = success;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setSelectionMode(false);
                if (success1) {
                    activity.refreshList(false, true);
                } else {
                    AppToast.makeText(activity.context, activity.context.getString(R.string.could_not_rename_ps, item.getAlias()), Toast.LENGTH_SHORT).show2();
                }
            }
        });
    }
}
