/* Stand-in for the Play Billing client's AcknowledgePurchaseParams (see w1.c). */
package w1;

public final class a_2 {
    /** purchase token */
    public String a;
}
