/*
 * Dialog button handler that finishes the stored activity. Unlike FinishAndDismissClickListener,
 * it does not dismiss the clicked dialog.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
