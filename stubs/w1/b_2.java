/* Stand-in for the Play Billing client's AcknowledgePurchaseResponseListener (see w1.c). */
package w1;

public interface b_2 {
    void onAcknowledgeResponse(f_2 billingResult);
}
