/*
 * Dialog button handler that first finishes the stored activity and then dismisses the clicked
 * dialog, unlike FinishActivityClickListener, which leaves the dialog alone.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishAndDismissClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishAndDismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        dialog.dismiss();
    }
}
