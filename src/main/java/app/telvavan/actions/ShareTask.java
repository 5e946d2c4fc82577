/*
 * Collects share URIs for every selected item on a worker thread. On the UI thread it then either
 * reports that nothing was found or opens a chooser for one ACTION_SEND_MULTIPLE intent carrying
 * all the URIs. The busy flags cover only the collection step.
 */
package app.telvavan.actions;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.telvavan.ui.AppToast;
import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import telvavan.model.FileEntry;
import telvavan.model.ItemWrapper;

import java.io.File;
import java.util.ArrayList;

public final class ShareTask implements Runnable {

    public final MainActivity activity;

    public ShareTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.telvaVan.setIdle(false);
        activity.setProcessing(true);
        final ArrayList<Uri> files = new ArrayList<>();
        for (ItemWrapper wrapper : activity.selectedItems.values()) {
            // A cancel stops collecting; URIs gathered so far are still offered for sharing.
            if (activity.telvaVan.isCanceled()) {
                break;
            }
            FileEntry entry = wrapper.entry;
            activity.addShareUris(files, new File(entry.path));
        }
        activity.setProcessing(false);
        activity.telvaVan.setIdle(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list, whether from a cancel or from items yielding no URIs, shows the
                // no-files toast instead of a chooser.
                if (files.size() < 1) {
                    AppToast.make(activity.context, R.string.no_files, Toast.LENGTH_SHORT).show2();
                } else {
                    String subject;
                    // Exactly one URI uses the singular subject; otherwise the count is formatted
                    // in, so 3 URIs give the ps_items text with 3.
                    if (files.size() == 1) {
                        subject = activity.context.getString(R.string.one_item);
                    } else {
                        subject = activity.context.getString(R.string.ps_items, files.size());
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    // The wildcard type lets a receiver accept a mix of file kinds.
                    sendIntent.setType("*/*");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    // The read flag grants the chosen app permission to open the content URIs in
                    // the list.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(sendIntent, activity.context.getString(R.string.share)));
                }
            }
        });
    }
}
