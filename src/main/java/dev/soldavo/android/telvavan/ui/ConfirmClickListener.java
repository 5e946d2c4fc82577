/*
 * Handles the name dialog's confirm button by hiding the soft keyboard for the input field,
 * dismissing the dialog and then passing the field's text to the callback. NameInputDialog
 * attaches it to the positive button after the dialog is shown.
 */
package dev.soldavo.android.telvavan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.telvavan.ui.UiUtils;

public final class ConfirmClickListener implements View.OnClickListener {
    public final EditText input;
    public final AlertDialog dialog;
    public final NameInputDialog.NameCallback callback;
    public final Context activity;

    public ConfirmClickListener(MainActivity activity,
                                EditText input, AlertDialog dialog, NameInputDialog.NameCallback callback) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        UiUtils.hideKeyboard(activity, input);
        dialog.dismiss();
        // The text is read after the dialog is dismissed and is passed exactly as typed, with no
        // trimming.
        callback.onNameEntered(input.getText().toString());
    }
}
