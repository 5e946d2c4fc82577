/* Stand-in for the Play Billing client's ConsumeResponseListener (see w1.c). */
package w1;

public interface h_2 {
    void a(f_2 billingResult, String purchaseToken);
}
