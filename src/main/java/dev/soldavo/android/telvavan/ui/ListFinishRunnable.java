package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;

public final class ListFinishRunnable implements Runnable {

    public final MainActivity.ListLoader controller;
    public final ItemSection callback;

    public ListFinishRunnable(MainActivity.ListLoader controller, ItemSection callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Unlike the post step, items are not replaced here. Only the complete flag and the view
        // state change.
        controller.setComplete(true);
        controller.activity.listView.setVisibility(View.VISIBLE);
        controller.activity.applySection(callback);
        controller.activity.listView.setVerticalScrollBarEnabled(true);
    }
}
