/*
 * Fills the subscription half of a paired re-check, sharing BillingManager's two status fields
 * with InAppRecheckCallback.
 */
package callbacks;

import dev.soldavo.android.telvavan.billing.BillingManager;

/**
 * Stores the subscription re-check count; once the other re-check has answered too (its status is no
 * longer -1), the listener gets both.
 */
public final class SubsRecheckCallback implements BillingManager.RecheckCallback {
    public final BillingManager helper;
    public final RecheckAllListener listener;

    public SubsRecheckCallback(BillingManager helper, RecheckAllListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onResult(int skuCount) {
        helper.subsRecheckStatus = skuCount;
        // Calls the listener only when this answer completes the pair; the in-app count is read
        // back from the helper, not passed in.
        if (helper.inAppRecheckStatus != -1 && listener != null) {
            listener.onResult(helper.inAppRecheckStatus, helper.subsRecheckStatus);
        }
    }
}
