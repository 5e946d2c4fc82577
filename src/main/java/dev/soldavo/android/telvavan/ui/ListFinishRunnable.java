package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;

public final class ListFinishRunnable implements Runnable {

    public final MainActivity.FileListAdapter controller;
    public final ItemSection section;

    public ListFinishRunnable(MainActivity.FileListAdapter controller, ItemSection section) {
        this.controller = controller;
        this.section = section;
    }

    @Override
    public void run() {
        // Unlike the post step, items are not replaced here. Only the view state changes.
        controller.getActivity().fileListView.setVisibility(View.VISIBLE);
        controller.getActivity().finishListUpdate(section);
        controller.getActivity().fileListView.setVerticalScrollBarEnabled(true);
    }
}
