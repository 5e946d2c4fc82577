package dev.soldavo.android.telvavan.ui;

import android.view.View;

import app.telvavan.actions.FileProgressListener;

import telvavan.model.FileEntry;

import java.io.File;

/**
 * A tap on a row's lock button: a file is locked or unlocked on a worker thread, with the
 * crypter's cancel flag cleared for the run, and the folder reloads when it is done.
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
        if (!fileItem.file) {
            return;
        }
        final FileProgressListener listener = new FileProgressListener() {
            @Override
            public void onProgress(long transferredLength, long totalLength, String message) {
            }

            @Override
            public void onMessage(String message, boolean canceled, boolean cannotCancel) {
            }

            @Override
            public void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode) {
                activity.refreshFileList(false, true);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.fileCrypter.setCanceled(false);
                activity.handleFile(true, fileItem, null, listener);
                activity.fileCrypter.setCanceled(true);
            }
        }).start();
    }
}
