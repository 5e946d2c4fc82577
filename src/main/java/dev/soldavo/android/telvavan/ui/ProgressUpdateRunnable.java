package dev.soldavo.android.telvavan.ui;

import logging.Logger;

import telvavan.model.ItemSection;
import telvavan.model.FileEntry;

import java.util.ArrayList;

public final class ProgressUpdateRunnable implements Runnable {

    public final MainActivity activity;
    public final boolean recursive;
    public final ArrayList<FileEntry> items;
    public final String path;
    public final ItemSection section;
    public final boolean replaceExisting;

    public ProgressUpdateRunnable(MainActivity activity,
                                  boolean recursive, ArrayList<FileEntry> items,
                                  String path, ItemSection section, boolean replaceExisting) {
        this.activity = activity;
        this.recursive = recursive;
        this.items = items;
        this.path = path;
        this.section = section;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public void run() {
        // Does nothing without a list adapter. With recursive set and a non-empty list,
        // items are added one at a time from index 0. Otherwise, including null or empty items,
        // the list is updated in a single call that honours replaceExisting.
        if (activity.fileListAdapter != null) {
            if (recursive && items != null && items.size() > 0) {
                Logger.debug("MainActivity: onProgressUpdate: update using recursion");
                MainActivity.FileListAdapter.updateList(activity.fileListAdapter, path, 0, items, section);
            } else {
                MainActivity.FileListAdapter.applyFileList(activity.fileListAdapter, items, section, replaceExisting);
            }
        }
    }
}
