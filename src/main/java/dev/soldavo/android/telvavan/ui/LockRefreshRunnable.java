/*
 * Lets a LockActivity handler defer handleUnlock(true) on its activity to whichever thread or
 * queue runs this runnable.
 */
package dev.soldavo.android.telvavan.ui;

public final class LockRefreshRunnable implements Runnable {

    public final LockActivity.LockActivityHandler handler;

    public LockRefreshRunnable(LockActivity.LockActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Unlocks the activity held by the handler.
        handler.activity.handleUnlock(true);
    }
}
