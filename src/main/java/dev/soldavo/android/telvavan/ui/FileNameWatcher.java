/*
 * Validates a typed file name after each edit. The given button is enabled only for non-empty text
 * that does not name an existing file in folderPath, and a taken name shows the "already in use"
 * line. Only afterTextChanged does any work.
 */
package dev.soldavo.android.telvavan.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.soldavo.android.telvavan.R;

import java.io.File;

public final class FileNameWatcher implements TextWatcher {

    public final String folderPath;
    public final Button button;
    public final TextView errorView;

    public FileNameWatcher(Button button, TextView errorView, String folderPath) {
        super();
        this.button = button;
        this.errorView = errorView;
        this.folderPath = folderPath;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            button.setEnabled(false);
        } else {
            // The folder and name are joined with a plain slash, so folder /sdcard/Docs and text
            // a.txt checks /sdcard/Docs/a.txt. The file system is queried on every edit.
            File newFile = new File(this.folderPath + "/" + editable);
            if (newFile.exists()) {
                button.setEnabled(false);
                errorView.setText(R.string.already_in_use);
                errorView.setVisibility(View.VISIBLE);
                // Returning early keeps the error line visible, while both other branches fall
                // through and hide it.
                return;
            } else {
                button.setEnabled(true);
            }
        }
        errorView.setVisibility(View.INVISIBLE);
    }
}
