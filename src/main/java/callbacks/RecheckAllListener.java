/*
 * Single callback that receives both owned-purchase counts at once.
 */
package callbacks;

/**
 * Told when both the in-app and the subscription re-check of BillingManager.recheckAll have
 * answered, with the count of owned purchases of each.
 */
public interface RecheckAllListener {
    void onResult(int inAppCount, int subsCount);
}
