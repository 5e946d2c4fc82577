/*
 * Dialog button handler that only dismisses its dialog, whichever button fired.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
