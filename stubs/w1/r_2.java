/* Stand-in for the Play Billing client's query timeouts (see w1.c): selector 1 product details,
 * 0 purchases. */
package w1;

import java.util.ArrayList;

public final class r_2 implements Runnable {
    private final int selector;
    private final Object listener;

    public r_2(int selector, Object listener) {
        this.selector = selector;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (selector == 1) {
            ((ProductDetailsResponseListener) listener).a(x_2.k, new ArrayList<>());
        } else {
            ((j_2) listener).b(x_2.k, new ArrayList<>());
        }
    }
}
