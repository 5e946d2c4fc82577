/*
 * Dialog button handler that only dismisses its dialog, ignoring which button was pressed.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
