/* Stand-in for the Play Billing client's service connection (see w1.c). Nothing binds to it,
 * since the stand-in client is ready without a service. */
package w1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class w_2 implements ServiceConnection {
    public final Object a = new Object();
    public boolean b;
    public d_2 c;

    public w_2(c client, d_2 listener) {
        this.c = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
