package dev.soldavo.android.telvavan.ui;

public final class LockRefreshRunnable implements Runnable {

    public final LockActivity.LockActivityHandler task;

    public LockRefreshRunnable(LockActivity.LockActivityHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Unlocks the activity held by the handler.
        task.activity.handleUnlock(true);
    }
}
