/*
 * Starts an UnlockTask with unlock set to true on a new thread, so the selected items are unlocked
 * off the UI thread.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

import dev.soldavo.android.telvavan.ui.MainActivity;

public final class UnlockClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public UnlockClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new Thread(new UnlockTask(activity, true)).start();
    }
}
