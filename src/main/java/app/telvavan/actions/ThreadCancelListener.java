package app.telvavan.actions;

import android.content.DialogInterface;

// Interrupts the worker thread when the dialog is canceled
public final class ThreadCancelListener implements DialogInterface.OnCancelListener {
    public final Thread thread;

    public ThreadCancelListener(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This only sets the interrupt flag. The thread stops where it checks the flag, for
        // example in Thread.sleep.
        thread.interrupt();
    }
}
