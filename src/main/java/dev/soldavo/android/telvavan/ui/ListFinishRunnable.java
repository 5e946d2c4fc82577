package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;

public final class ListFinishRunnable implements Runnable {

    public final MainActivity.FileListAdapter adapter;
    public final ItemSection section;

    public ListFinishRunnable(MainActivity.FileListAdapter adapter, ItemSection section) {
        this.adapter = adapter;
        this.section = section;
    }

    @Override
    public void run() {
        // Unlike the post step, items are not replaced here. Only the view state changes.
        adapter.getActivity().fileListView.setVisibility(View.VISIBLE);
        adapter.getActivity().finishListUpdate(section);
        adapter.getActivity().fileListView.setVerticalScrollBarEnabled(true);
    }
}
