package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.FileEntry;

/**
 * A tap on a row: a folder row opens that folder, keeping the current one in the back history.
 */
public final class FileItemClickListener implements View.OnClickListener {
    public final MainActivity.FileListAdapter adapter;
    public final FileEntry fileItem;

    public FileItemClickListener(MainActivity.FileListAdapter adapter, FileEntry fileItem) {
        this.adapter = adapter;
        this.fileItem = fileItem;
    }

    @Override
    public void onClick(View v) {
        if (!fileItem.file) {
            adapter.getActivity().openFolder(fileItem.path, true, true);
        }
    }
}
