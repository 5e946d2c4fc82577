package dev.soldavo.android.telvavan.ui;

import logging.Logger;

import telvavan.model.ItemSection;
import telvavan.model.ItemWrapper;

import java.util.ArrayList;

/**
 * Adds items[index] to the shown list, then chains to the next index, so one item is added per
 * run.
 */
public final class RecursiveListRunnable implements Runnable {
    public final MainActivity.ListLoader controller;
    public final ArrayList<ItemWrapper> items;
    public final int index;
    public final String path;
    public final ItemSection callback;

    public RecursiveListRunnable(int index, ItemSection callback,
                                 MainActivity.ListLoader controller, String path,
                                 ArrayList<ItemWrapper> items) {
        this.controller = controller;
        this.items = items;
        this.index = index;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Under the lock, a cancelled loader ends the chain, and a null controller.items ends it
        // silently. index must be a valid position in items.
        synchronized (controller.lock) {
            if (controller.cancelled) {
                Logger.verbose("MainActivity: updateList: updated all, cancel recursion");
                return;
            }
            if (controller.items != null) {
                controller.items.add(items.get(index));
                controller.notifyItemsChanged();
                MainActivity.ListLoader.updateListRecursively(index + 1, callback,
                        controller, path, items);
            }
        }
    }
}
