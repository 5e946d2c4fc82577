/*
 * Hides the activity's progress view when run, using INVISIBLE, so the view keeps its layout
 * space.
 */
package app.telvavan.actions;

import android.view.View;

import dev.soldavo.android.telvavan.ui.MainActivity;

public final class HideProgressTask implements Runnable {
    public final MainActivity activity;

    public HideProgressTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.progressView.setVisibility(View.INVISIBLE);
    }
}
