/*
 * Dialog button listener that hides the soft keyboard for the given EditText and then dismisses
 * the dialog, whichever button was pressed.
 */
package dev.soldavo.android.telvavan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.telvavan.ui.UiUtils;

public final class ConfirmInputListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final EditText input;

    public ConfirmInputListener(MainActivity context, EditText input) {
        this.context = context;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UiUtils.hideKeyboard(context, input);
        dialog.dismiss();
    }
}
