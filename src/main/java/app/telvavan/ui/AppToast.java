package app.telvavan.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

public final class AppToast {
    public Context context;
    public int duration;
    public String message;

    public static AppToast make(Context context, int resId, int duration) {
        // Resolves the string resource first, then builds the toast like makeText.
        return makeText(context, context.getString(resId), duration);
    }

    public static AppToast makeText(Context context, String message, int duration) {
        AppToast toast = new AppToast();
        toast.context = context;
        toast.message = message;
        toast.duration = duration;

        return toast;
    }

    public final void show2() {
        showDelayed(0L);
    }

    public final void showDelayed(long delayMillis) {
        // On API 31 and later, with an Activity context, the popup version is posted after the delay.
        // Otherwise the system Toast shows at once and the delay is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (this.context instanceof Activity)) {
            Handler handler = new Handler(this.context.getMainLooper());
            handler.postDelayed(new ShowToastRunnable(this, handler), delayMillis);
            return;
        }
        Toast.makeText(this.context, this.message, this.duration).show();
    }
}
