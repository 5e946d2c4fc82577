/*
 * Deletes every selected item on a background thread once the dialog button is clicked. While it
 * runs, the shared TelvaVan is marked not idle and the activity shows processing. Each item's
 * progress label is posted to the UI thread. A successful delete also removes the path from the
 * database, and a failed one posts a toast. Afterwards the flags are reset, selection mode is left
 * and the list is refreshed.
 */
package app.telvavan.actions;

import android.content.DialogInterface;
import android.widget.Toast;

import app.telvavan.ui.AppToast;
import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import telvavan.model.FileEntry;
import telvavan.model.ItemWrapper;

import java.io.File;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DeleteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Deletion runs off the UI thread, so every UI change inside is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.telvaVan.setIdle(false);
                activity.setProcessing(true);
                // The counter is 1-based, so three selected items give the labels "1/3", "2/3" and
                // "3/3".
                int i = 1;
                int j = activity.selectedItems.size();
                for (final ItemWrapper wrapper : activity.selectedItems.values()) {
                    // Checked before each item, so a cancel stops after the current deletion; the
                    // cleanup after the loop still runs.
                    if (activity.telvaVan.isCanceled()) {
                        break;
                    }
                    FileEntry entry = wrapper.entry;
                    ProgressView pv = activity.progressView;
                    final String msg = activity.context.getString(entry.file ? R.string.deleting_file : R.string.deleting_folder);
                    final String path = entry.getAlias();
                    final String state = i + "/" + j;
                    pv.activity.runOnUiThread(new UpdateLabelsTask(pv, msg, path, state));
                    i++;
                    final File file = new File(entry.path);

                    boolean deleted = activity.deleteItem(file);

                    // Only a removed file loses its database row, so a failed delete keeps its
                    // record.
                    if (deleted) {
                        activity.database.deleteFile(entry.path);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.makeText(activity.context, activity.context.getString(R.string.could_not_delete_ps, wrapper.getDisplayName()), Toast.LENGTH_SHORT).show2();
                            }
                        });
                    }
                } // <--end for
                // The flags are reset before the UI refresh is posted.
                activity.setProcessing(false);
                activity.telvaVan.setIdle(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setSelectionMode(false);
                        activity.refreshList(false, true);
                    }
                });
            }
        }).start();
    }
}
