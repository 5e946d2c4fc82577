/* Stand-in for the Play Billing client's buy-intent call with extra params (see w1.c). */
package w1;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class p_2 implements Callable<Bundle> {
    private final c client;
    private final String productId;
    private final String type;

    public p_2(c client, int apiVersion, String productId, String type, e_2 params, Bundle extraParams) {
        this.client = client;
        this.productId = productId;
        this.type = type;
    }

    @Override
    public Bundle call() {
        return client.buy(productId, type);
    }
}
