package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;
import telvavan.model.FileEntry;

import java.util.ArrayList;

public final class ListPostRunnable implements Runnable {
    public final MainActivity.FileListAdapter controller;
    public final ItemSection section;
    public final ArrayList<FileEntry> items;

    public ListPostRunnable(MainActivity.FileListAdapter controller,
                            ItemSection section, ArrayList<FileEntry> items) {
        this.controller = controller;
        this.section = section;
        this.items = items;
    }

    @Override
    public void run() {
        // The list is made visible and the section applied right away.
        controller.getActivity().fileListView.setVisibility(View.VISIBLE);
        controller.getActivity().finishListUpdate(section);

        // The item swap is posted again to the list view's queue. It runs under the adapter lock so
        // it cannot interleave with the one-by-one additions.
        controller.getActivity().fileListView.post(new Runnable() {
            @Override
            public void run() {
                synchronized (controller) {
                    controller.fileItems = items;
                    controller.notifyDataSetChanged();

                    controller.getActivity().fileListView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }
}
