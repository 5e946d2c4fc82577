/*
 * Runs activity.handleFile for one entry and target path with true as the first argument.
 * fileCrypter's cancel flag is cleared before the call and raised after, the same bracketing
 * FileLockTask uses.
 */
package app.telvavan.actions;

import dev.soldavo.android.telvavan.ui.MainActivity;
import telvavan.model.FileEntry;

public final class FileOpTask implements Runnable {
    public final MainActivity activity;
    public final FileEntry entry;
    public final String path;
    public final FileProgressListener listener;

    public FileOpTask(MainActivity activity, FileEntry entry, String path, FileProgressListener listener) {
        this.activity = activity;
        this.entry = entry;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public final void run() {
        activity.fileCrypter.setCanceled(false);
        activity.handleFile(true, entry, path, listener);
        activity.fileCrypter.setCanceled(true);
    }
}
