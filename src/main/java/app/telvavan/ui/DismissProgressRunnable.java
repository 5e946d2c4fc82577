/*
 * Runnable that calls ProgressHelper.dismissProgress, so the dismissal can be posted to a Handler
 * and run later on that Handler's thread.
 */
package app.telvavan.ui;

public final class DismissProgressRunnable implements Runnable {
    public final ProgressHelper progressHelper;

    public DismissProgressRunnable(ProgressHelper progressHelper) {
        this.progressHelper = progressHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.progressHelper.dismissProgress();
    }
}
