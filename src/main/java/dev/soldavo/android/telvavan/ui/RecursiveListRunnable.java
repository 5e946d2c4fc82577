package dev.soldavo.android.telvavan.ui;

import telvavan.model.ItemSection;
import telvavan.model.FileEntry;

import java.util.ArrayList;

/**
 * Adds items[index] to the shown list, then chains to the next index, so one item is added per
 * run.
 */
public final class RecursiveListRunnable implements Runnable {
    public final MainActivity.FileListAdapter adapter;
    public final ArrayList<FileEntry> items;
    public final int index;
    public final String path;
    public final ItemSection section;

    public RecursiveListRunnable(int index, ItemSection section,
                                 MainActivity.FileListAdapter adapter, String path,
                                 ArrayList<FileEntry> items) {
        this.adapter = adapter;
        this.items = items;
        this.index = index;
        this.path = path;
        this.section = section;
    }

    @Override
    public void run() {
        // Under the adapter lock, a null adapter.fileItems ends the chain silently; updateList
        // ends it when the folder changed. index must be a valid position in items.
        synchronized (adapter) {
            if (adapter.fileItems != null) {
                adapter.fileItems.add(items.get(index));
                adapter.notifyDataSetChanged();
                MainActivity.FileListAdapter.updateList(adapter, path, index + 1, items, section);
            }
        }
    }
}
