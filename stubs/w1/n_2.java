/* Stand-in for the Play Billing client's acknowledge call (see w1.c). */
package w1;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public final class n_2 implements Callable<Object> {
    private final c client;
    private final a_2 params;
    private final b_2 listener;

    public n_2(c client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() throws Exception {
        Purchase purchase = c.find(params.a);
        if (purchase != null) {
            purchase.c.put("acknowledged", true);
        }
        client.d.post(() -> listener.onAcknowledgeResponse(purchase != null ? x_2.i : x_2.g));
        return null;
    }
}
