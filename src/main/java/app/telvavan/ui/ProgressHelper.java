/*
 * Keeps at most one ProgressDialog for a context. showProgress replaces any dialog that is
 * currently showing, and dismissProgress hides it. BadTokenException, thrown when the context's
 * window is gone, is absorbed; during show, the message falls back to a long toast instead.
 */
package app.telvavan.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import app.telvavan.actions.ThreadCancelListener;

public final class ProgressHelper {
    public final Context context;
    public final Handler handler;
    public ProgressDialog progressDialog;

    public ProgressHelper(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public final void dismissProgress() {
        try {
            if (this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    // The reference is cleared only after a dismiss. A dialog that exists but is
                    // not showing stays referenced until the next showProgress replaces it.
                    this.progressDialog = null;
                }
            }
        }
        catch (WindowManager.BadTokenException e) {
        }
    }

    public final void showProgress(String message, boolean isOnBottom, ThreadCancelListener listener) {
        try {
            dismissProgress();
            this.progressDialog = new ProgressDialog(this.context);
            if (listener != null) {
                // With a listener, the back key cancels the dialog and calls the listener, but a
                // touch outside the dialog does not.
                this.progressDialog.setCancelable(true);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setOnCancelListener(listener);
            } else {
                this.progressDialog.setCancelable(false);
            }
            this.progressDialog.setMessage(message);
            this.progressDialog.show();
            if (isOnBottom) {
                // Moved to the bottom after show through UiUtils.setDialogOnBottom, which accepts
                // a ProgressDialog because ProgressDialog is an AlertDialog subclass.
                UiUtils.setDialogOnBottom(this.progressDialog);
            }
        } catch (WindowManager.BadTokenException e) {
            Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
        }
    }
}
