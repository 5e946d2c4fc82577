/* Stand-in for the Play Billing client's query calls (see w1.c): selector 2 product details,
 * 1 purchases of a type, 0 buy intent. */
package w1;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class q_2 implements Callable<Object> {
    private final c client;
    private final int selector;
    private l_2 params;
    private ProductDetailsResponseListener detailsListener;
    private String value;
    private String type;
    private j_2 purchasesListener;

    public q_2(c client, l_2 params, ProductDetailsResponseListener listener, int selector) {
        this.client = client;
        this.params = params;
        this.detailsListener = listener;
        this.selector = selector;
    }

    public q_2(c client, String type, j_2 listener, int selector) {
        this.client = client;
        this.type = type;
        this.purchasesListener = listener;
        this.selector = selector;
    }

    public q_2(c client, String productId, String type, int selector) {
        this.client = client;
        this.value = productId;
        this.type = type;
        this.selector = selector;
    }

    @Override
    public Object call() {
        if (selector == 2) {
            ArrayList<i_2> details = new ArrayList<>();
            for (Object product : params.a) {
                details.add(new i_2(((l_2.b_2) product).a, ((l_2.b_2) product).b));
            }
            client.d.post(() -> detailsListener.a(x_2.i, details));
        } else if (selector == 1) {
            ArrayList purchases = c.purchases(type);
            client.d.post(() -> purchasesListener.b(x_2.i, purchases));
        } else {
            return client.buy(value, type);
        }
        return null;
    }
}
