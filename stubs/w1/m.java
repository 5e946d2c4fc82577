/* Stand-in for the Play Billing client's QueryPurchasesParams (see w1.c). */
package w1;

public final class m {
    /** product type */
    public String a;
}
