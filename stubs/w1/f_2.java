/* Stand-in for the Play Billing client's BillingResult (see w1.c). */
package w1;

public final class f_2 {
    public int a;
    public String b;
}
