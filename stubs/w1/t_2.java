/* Stand-in for the Play Billing client's posted answers (see w1.c): selector 0 hands a flow
 * result to the purchases listener, 1 answers a consume that timed out. */
package w1;

public final class t_2 implements Runnable {
    private final Object target;
    private final int selector;
    private final Object value;

    public t_2(c client, int selector, f_2 billingResult) {
        this.target = client;
        this.selector = selector;
        this.value = billingResult;
    }

    public t_2(h_2 listener, int selector, g_2 consumeParams) {
        this.target = listener;
        this.selector = selector;
        this.value = consumeParams;
    }

    @Override
    public void run() {
        if (selector == 0) {
            ((c) target).e.b.a.h((f_2) value, null);
        } else {
            ((h_2) target).a(x_2.k, ((g_2) value).a);
        }
    }
}
