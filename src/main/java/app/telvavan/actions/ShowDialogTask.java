/*
 * Shows the wrapped AlertDialog when run, so showing it can be queued on a thread or handler.
 */
package app.telvavan.actions;

import android.app.AlertDialog;

public final class ShowDialogTask implements Runnable {
    public final AlertDialog dialog;

    public ShowDialogTask(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.show();
    }
}
