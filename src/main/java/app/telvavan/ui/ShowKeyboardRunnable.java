/*
 * Runnable that asks the input method manager to show the soft keyboard for the stored
 * OpenEditText. If the service is missing or anything throws, the keyboard is left as it is.
 */
package app.telvavan.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dev.soldavo.android.telvavan.ui.widget.OpenEditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final Context context;
    public final View view;

    public ShowKeyboardRunnable(Context context, OpenEditText view) {
        this.context = context;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService("input_method");
            if (imm != null) {
                imm.showSoftInput(this.view, 0);
            }
        } catch (Exception e) {
        }
    }
}
