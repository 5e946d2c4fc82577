/* Stand-in for the Play Billing client's acknowledge timeout (see w1.c). */
package w1;

public final class o_2 implements Runnable {
    private final b_2 listener;

    public o_2(int selector, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgeResponse(x_2.k);
    }
}
