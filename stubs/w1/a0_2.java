/* Stand-in for the Play Billing client's purchases-updated receiver (see w1.c). It holds the
 * purchases listener; no store sends it a broadcast. */
package w1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class a0_2 extends BroadcastReceiver {
    public final k_2 a;
    public boolean b;
    public i.l_2 c;

    public a0_2(k_2 listener) {
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
