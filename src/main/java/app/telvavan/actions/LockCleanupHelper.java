/*
 * Owns one progress dialog for a TelvaVan job. show builds the dialog and wires Cancel to the job.
 * The update methods post their changes to the UI thread, so a worker may call them, and dismiss
 * or cleanup close the dialog. The dialog field doubles as the open state: it is null before show
 * and after dismiss, and the posted updates check it. show must run on the UI thread, before any
 * update is meant to appear.
 */
package app.telvavan.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.filelock.TelvaVan;

import dev.soldavo.android.telvavan.R;

/**
 * Progress dialog of the job that re-locks every file with a new credential: the item in work,
 * its counter and the bytes done. Its Cancel button stops the job through the locker. The
 * update methods may be called from the job's thread.
 */
public final class LockCleanupHelper {
    public final Activity activity;
    public TelvaVan locker;
    public AlertDialog dialog;
    public TextView titleView, subtitleView, detailView, messageView;

    public LockCleanupHelper(Activity activity) {
        this.activity = activity;
    }

    public final void show(final TelvaVan locker) {
        this.locker = locker;
        View view = activity.getLayoutInflater().inflate(R.layout.lock_progress_dialog, null);
        titleView = view.findViewById(R.id.lock_progress_title_tv);
        subtitleView = view.findViewById(R.id.lock_progress_subtitle_tv);
        detailView = view.findViewById(R.id.lock_progress_detail_tv);
        messageView = view.findViewById(R.id.lock_progress_message_tv);
        titleView.setText(R.string.please_wait);
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so
        // Cancel is the only way the user can stop the job.
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        locker.setCanceled(true);
                    }
                })
                .create();
        dialog.show();
    }

    /** Shows the item in work and its counter ("i/n"); the Cancel button follows cannotCancel. */
    public final void updateMessage(TelvaVan locker, String message, boolean canceled, final boolean cannotCancel, String counter) {
        this.locker = locker;
        activity.runOnUiThread(new UpdateLabelsTask(this, activity.getString(R.string.please_wait), message, counter));
        // Posted separately after the labels; the null checks cover a dialog already dismissed
        // before this runs and a button that does not exist yet.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (cancel != null) cancel.setEnabled(!cannotCancel);
                }
            }
        });
    }

    public final void updateProgress(long loaded, long total, String path) {
        // A total of 0 or less shows 0%, which avoids dividing by zero; otherwise the percent is
        // integer math, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25%.
        activity.runOnUiThread(new ShowTextTask(this, (total > 0 ? loaded * 100 / total : 0) + "%"));
    }

    public final void dismiss() {
        if (dialog != null) {
            // Clearing the field makes repeat calls no-ops and makes pending button updates skip.
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Closes the dialog when the screen goes away. */
    public final void cleanup() {
        dismiss();
        locker = null;
    }
}
