/*
 * Starts an UnlockTask with unlock set to false on a new thread, so the selected items are locked
 * off the UI thread.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

import dev.soldavo.android.telvavan.ui.MainActivity;

public final class LockClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LockClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new Thread(new UnlockTask(activity, false)).start();
    }
}
