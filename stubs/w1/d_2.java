/* Stand-in for the Play Billing client's BillingClientStateListener (see w1.c). */
package w1;

public interface d_2 {
    void a(f_2 billingResult);

    void b();
}
