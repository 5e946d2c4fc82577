package ads;

import android.app.Activity;
import android.content.Context;

import ads.api.FullScreenContentCallback;

import dev.soldavo.android.telvavan.ads.AdLoadListener;
import dev.soldavo.android.telvavan.ads.FullScreenAdCallback;

import ads.client.q_2;

import v3.d0_2;
import v3.l5;
import v3.m;
import v3.x_2;

import z2.e_2;

public abstract class AppOpenAdLoader {

    static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    /**
     * Throws NullPointerException for a null context before any setup call runs.
     */
    public static void load(Context context, e_2 request, AdLoadListener callback) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        }

        p3.b_2.a();
        x_2.a(context);

        // Load on a background executor when both flags allow it
        if ((Boolean) d0_2.d.c() && (Boolean) q_2.d.c.a(x_2.l)) {
            // Only when both flags are true does loading move off the calling thread.
            l5.b.execute(new LoadAdRunnable(context, request, callback));
        } else {
            // Otherwise the load runs on the calling thread, and an IllegalStateException
            // propagates to the caller.
            new m(context, AD_UNIT_ID, request.a, callback).a();
        }
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(
        FullScreenAdCallback fullScreenAdCallback);

    public abstract static class AppOpenAdCallback extends FullScreenContentCallback {
        public AppOpenAdCallback() {
            super(0);
        }
    }
}
