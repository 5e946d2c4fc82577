/*
 * Shows an AppToast as a PopupWindow anchored to the activity's decor view, and removes it later
 * through the same Handler. AppToast posts this runnable on API 31 and later when its context is
 * an Activity. If the decor view is not shown, or anything throws, the message goes to a plain
 * system Toast instead.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;

public final class ShowToastRunnable implements Runnable {
    public final Handler handler;
    public final boolean showAtTop;
    public final AppToast toast;

    public ShowToastRunnable(AppToast toast, Handler handler) {
        this.toast = toast;
        // The only constructor sets this to false, so the popup always sits at the bottom, above
        // the navigation bar inset.
        this.showAtTop = false;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // The cast holds because AppToast posts this runnable only for Activity contexts.
            Activity activity = (Activity) this.toast.context;
            View decorView = activity.getWindow().getDecorView().getRootView();
            // A popup needs an anchor that is on screen; if the decor view is not shown, the
            // system Toast is used.
            if (!decorView.isShown()) {
                Toast.makeText(this.toast.context, this.toast.message, this.toast.duration).show();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this.toast.context);
            View view = inflater.inflate(R.layout.toast_content_view, null, false);
            ((TextView) view.findViewById(R.id.toast_text_view)).setText(this.toast.message);
            final PopupWindow window = new PopupWindow(this.toast.context);
            window.setContentView(view);
            window.setBackgroundDrawable(null);
            int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            int margin = this.toast.context.getResources().getDimensionPixelSize(R.dimen.toast_margin_vertical);
            int inset = UiUtils.getTopInset(activity);
            if (!this.showAtTop) {
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                margin = this.toast.context.getResources().getDimensionPixelSize(R.dimen.toast_margin_vertical);
                inset = UiUtils.getBottomInset(activity);
            }
            // y is measured from the bottom edge: with a 24 px margin and a 48 px navigation bar
            // inset, the popup sits 72 px up.
            window.showAtLocation(decorView, gravity, 0, margin + inset);
            this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        window.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, this.toast.duration == Toast.LENGTH_LONG ? 3500L : 2000L);
        } catch (Exception e) {
            Toast.makeText(this.toast.context, this.toast.message, this.toast.duration).show();
        }
    }
}
