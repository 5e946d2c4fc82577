package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;
import telvavan.model.ItemWrapper;

import java.util.ArrayList;

public final class ListPostRunnable implements Runnable {
    public final MainActivity.ListLoader controller;
    public final ItemSection callback;
    public final ArrayList<ItemWrapper> items;

    public ListPostRunnable(MainActivity.ListLoader controller,
                            ItemSection callback, ArrayList<ItemWrapper> items) {
        this.controller = controller;
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run() {
        // The list is made visible and the section applied right away.
        controller.activity.listView.setVisibility(View.VISIBLE);
        controller.activity.applySection(callback);

        // The item swap is posted again to the list view's queue. It runs under controller.lock so
        // it cannot interleave with the one-by-one additions.
        controller.activity.listView.post(new Runnable() {
            @Override
            public void run() {
                synchronized (controller.lock) {
                    controller.items = items;
                    controller.setComplete(false);
                    controller.notifyItemsChanged();

                    controller.activity.listView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }
}
