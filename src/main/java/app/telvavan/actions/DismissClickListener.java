/*
 * Dismisses the dialog that received the click, whichever button was pressed, and does nothing
 * else.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
