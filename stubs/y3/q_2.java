/* Stand-in for the Play Billing client's empty immutable list (see w1.c). */
package y3;

public final class q_2 extends s_2<Object> {
    q_2() {
        super(new Object[0]);
    }
}
