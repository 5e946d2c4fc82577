/* Stand-in for the Play Billing client's broadcast manager (see w1.c). */
package i;

import android.content.Context;

import w1.a0_2;

public final class l_2 {
    public final Context a;
    public final a0_2 b;

    public l_2(Context context, a0_2 receiver) {
        this.a = context;
        this.b = receiver;
        receiver.c = this;
    }

    /** Unregisters the receiver if it was registered. */
    public final void e() {
        if (b.b) {
            a.unregisterReceiver(b);
            b.b = false;
        }
    }
}
