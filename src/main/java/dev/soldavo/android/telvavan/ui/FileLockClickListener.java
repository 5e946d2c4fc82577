/*
 * Starts the lock or unlock of one row's entry on a new thread, using FileOpTask for a file and
 * FileLockTask for a folder. Both tasks share one listener, whose only effect is to redraw the
 * row.
 */
package dev.soldavo.android.telvavan.ui;

import android.view.View;

import app.telvavan.actions.FileLockTask;
import app.telvavan.actions.FileOpTask;
import app.telvavan.actions.FileProgressListener;

import telvavan.model.FileEntry;

import java.io.File;

/**
 * A tap on a row's lock button: a file is locked or unlocked in place (FileOpTask), a folder has
 * every file below it locked or unlocked (FileLockTask), on a worker thread. The row is redrawn
 * when it is done.
 */
public final class FileLockClickListener implements View.OnClickListener {
    public final MainActivity.FileListAdapter adapter;
    public final FileEntry fileItem;
    public final int position;

    public FileLockClickListener(MainActivity.FileListAdapter adapter, FileEntry fileItem, int position) {
        this.adapter = adapter;
        this.fileItem = fileItem;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = adapter.getActivity();
        final FileProgressListener listener = new FileProgressListener() {
            @Override
            public void onProgress(long transferredLength, long totalLength, String message) {
            }

            @Override
            public void onMessage(String message, boolean canceled, boolean cannotCancel) {
            }

            @Override
            public void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode) {
                if (refresh) {
                    // position is the index captured when the listener was built, so the redraw
                    // targets that index.
                    adapter.notifyItemChanged(position);
                }
            }
        };
        // The null output path is what separates this in-place run from the decrypt-to-copy run in
        // FileItemClickListener.
        new Thread(fileItem.file ? new FileOpTask(activity, fileItem, null, listener)
                : new FileLockTask(activity, fileItem, listener)).start();
    }
}
