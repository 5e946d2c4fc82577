package dev.soldavo.android.telvavan.ui;

import telvavan.model.ItemSection;
import telvavan.model.FileEntry;

import java.util.ArrayList;

/**
 * Adds items[index] to the shown list, then chains to the next index, so one item is added per
 * run.
 */
public final class RecursiveListRunnable implements Runnable {
    public final MainActivity.FileListAdapter controller;
    public final ArrayList<FileEntry> items;
    public final int index;
    public final String path;
    public final ItemSection section;

    public RecursiveListRunnable(int index, ItemSection section,
                                 MainActivity.FileListAdapter controller, String path,
                                 ArrayList<FileEntry> items) {
        this.controller = controller;
        this.items = items;
        this.index = index;
        this.path = path;
        this.section = section;
    }

    @Override
    public void run() {
        // Under the adapter lock, a null controller.fileItems ends the chain silently; updateList
        // ends it when the folder changed. index must be a valid position in items.
        synchronized (controller) {
            if (controller.fileItems != null) {
                controller.fileItems.add(items.get(index));
                controller.notifyDataSetChanged();
                MainActivity.FileListAdapter.updateList(controller, path, index + 1, items, section);
            }
        }
    }
}
