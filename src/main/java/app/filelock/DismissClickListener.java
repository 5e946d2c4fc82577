/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package app.filelock;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
