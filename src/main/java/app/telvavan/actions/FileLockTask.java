/*
 * Locks or unlocks a folder, choosing the direction from the entry's current lock state, then
 * refreshes the entry and reports the outcome. activity.handleFolder runs while fileCrypter's
 * cancel flag is cleared. Afterwards the entry is rebuilt from disk, its lock state is re-read
 * from the repository and its display name is resolved again. A toast and listener.onFileComplete
 * are then posted to the UI thread.
 */
package app.telvavan.actions;

import android.widget.Toast;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import app.telvavan.ui.AppToast;
import telvavan.model.FileEntry;

import java.io.File;

public final class FileLockTask implements Runnable {
    public final MainActivity activity;
    public final FileEntry entry;
    public final FileProgressListener listener;

    public FileLockTask(MainActivity activity, FileEntry entry,
                        FileProgressListener listener) {
        this.activity = activity;
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public final void run() {
        activity.fileCrypter.setCanceled(false);
        activity.setProgressVisible(true);
        final String path = entry.path;
        final boolean wasLocked = entry.locked;
        // wasLocked picks the direction; counts[0] is shown as the files handled and counts[1] as
        // the total in the two-number message.
        final int[] counts = activity.handleFolder(wasLocked, new File(entry.path), listener);
        FileEntry.populate(entry, new File(entry.path));
        entry.locked = activity.fileRepository.containsLockedFile(entry.path);
        entry.customName = null;

        entry.customName = entry.resolveName(activity, activity.fileCrypter);

        // An unlock reports the path read after the entry was rebuilt; a lock reports the path
        // captured before handleFolder.
        final String displayPath = wasLocked ? entry.path : path;
        // True when any file was handled or the lock state flipped; counts[0] of 0 with locked
        // going from true to false still counts as changed.
        final boolean changed = counts[0] > 0 || wasLocked != entry.locked;
        activity.setProgressVisible(false);
        // Read before the flag is raised at the end. When set, the toast shows only counts[0];
        // otherwise it shows counts[0] and counts[1]. It is also passed on as toDefaultMode.
        final boolean simple = activity.fileCrypter.isCanceled();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                MainActivity context;
                if (simple) {
                    if (wasLocked) {
                        context = activity;
                        msg = String.format(context.getResources().getString(R.string.unlocked_ps_files_in_ps),
                                counts[0], displayPath);
                    } else {
                        context = activity;
                        msg = String.format(context.getResources().getString(R.string.locked_ps_files_in_ps),
                                counts[0], displayPath);
                    }
                } else {
                    if (wasLocked) {
                        context = activity;
                        msg = String.format(context.getResources().getString(R.string.unlocked_ps_per_ps_files_in_ps),
                                counts[0], counts[1], displayPath);
                    } else {
                        context = activity;
                        msg = String.format(context.getResources().getString(R.string.locked_ps_per_ps_files_in_ps),
                                counts[0], counts[1], displayPath);
                    }
                }
                AppToast.makeText(context, msg, Toast.LENGTH_SHORT).show2();
                listener.onFileComplete(null, wasLocked, changed, simple);
            }
        });
        // Runs right after posting, likely before the UI runnable executes, which does not matter
        // because simple was already captured.
        activity.fileCrypter.setCanceled(true);
    }
}
