package dev.soldavo.android.telvavan.ui;

import android.view.View;

import telvavan.model.ItemSection;
import telvavan.model.FileEntry;

import java.util.ArrayList;

public final class ListPostRunnable implements Runnable {
    public final MainActivity.FileListAdapter adapter;
    public final ItemSection section;
    public final ArrayList<FileEntry> items;

    public ListPostRunnable(MainActivity.FileListAdapter adapter,
                            ItemSection section, ArrayList<FileEntry> items) {
        this.adapter = adapter;
        this.section = section;
        this.items = items;
    }

    @Override
    public void run() {
        // The list is made visible and the section applied right away.
        adapter.getActivity().fileListView.setVisibility(View.VISIBLE);
        adapter.getActivity().finishListUpdate(section);

        // The item swap is posted again to the list view's queue. It runs under the adapter lock so
        // it cannot interleave with the one-by-one additions.
        adapter.getActivity().fileListView.post(new Runnable() {
            @Override
            public void run() {
                synchronized (adapter) {
                    adapter.fileItems = items;
                    adapter.notifyDataSetChanged();

                    adapter.getActivity().fileListView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }
}
