/* Stand-in for the Play Billing client's consume call (see w1.c): the store drops the purchase. */
package w1;

import java.util.concurrent.Callable;

public final class b0_2 implements Callable<Object> {
    private final c client;
    private final g_2 params;
    private final h_2 listener;

    public b0_2(c client, g_2 params, h_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        c.consume(params.a);
        client.d.post(() -> listener.a(x_2.i, params.a));
        return null;
    }
}
