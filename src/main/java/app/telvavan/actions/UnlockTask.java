/*
 * Locks or unlocks every selected item on a worker thread, as chosen by the unlock flag. Files go
 * through lockUnlockFile and folders through lockUnlockFolder, and both report to the progress
 * view through one shared listener. After each folder, its entry is reloaded from disk and its
 * locked state and name are recomputed. At the end, selection mode is left on the UI thread; the
 * list itself is not refreshed here.
 */
package app.telvavan.actions;

import dev.soldavo.android.telvavan.ui.MainActivity;
import logging.Logger;
import telvavan.model.FileEntry;
import telvavan.model.ItemWrapper;

import java.io.File;

public final class UnlockTask implements Runnable {

    public final boolean unlock;
    public final MainActivity activity;

    public UnlockTask(MainActivity activity, boolean unlock) {
        this.activity = activity;
        this.unlock = unlock;
    }

    @Override
    public void run() {
        activity.telvaVan.setIdle(false);
        activity.setProcessing(true);
        // A single listener is created once and reused for every item.
        FileProgressListener listener = new FileProgressListener() {
            @Override
            public void onProgress(long total, long progress, String path) {
                activity.progressView.updateProgress(total, progress, path);
            }

            @Override
            public void onFileComplete(File file, boolean cancelled, boolean complete, boolean canceled1) {
            }

            @Override
            public void onMessage(String message, boolean determinated, boolean error) {
                ProgressView pv = activity.progressView;
                pv.showMessage(activity.telvaVan, message, determinated, error);
            }
        };
        for (ItemWrapper wrapper : activity.selectedItems.values()) {
            if (activity.telvaVan.isCanceled()) {
                // A cancel stops before the next item and still runs the cleanup below.
                Logger.warn("MainActivity: doUnlock: canceled");
                break;
            }
            FileEntry entry = wrapper.entry;
            if (entry.file) {
                activity.lockUnlockFile(false, unlock, entry, null, listener);
            } else {
                // Subfolder handling follows the user setting. The third flag is false here, while
                // UnlockFolderClickListener passes true.
                activity.lockUnlockFolder(unlock, activity.settings.isIncludeSubfolders(), false, entry, new File(entry.path), listener);
                FileEntry.populate(entry, new File(entry.path));
                // The locked flag comes from the database rather than from the folder call.
                entry.locked = activity.database.containsLockedFile(entry.path);
                // customName is nulled first, so the old custom name is absent from the entry
                // while resolveName runs.
                entry.customName = null;
                entry.customName = entry.resolveName(activity.context, activity.telvaVan);
            }
        }

        activity.setProcessing(false);
        activity.telvaVan.setIdle(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setSelectionMode(false);
            }
        });
    }
}
