/*
 * Turns the job's purchase query into a single count for ConsumeFailedResultListener: each
 * purchase goes through handlePurchase, and the ones it reports true for are counted.
 */
package purchases;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.billing.BillingManager;

import logging.Logger;

import java.util.List;

import w1.f_2;

/**
 * Answer to the job's in-app purchases query. Each purchase is handled silently, which consumes
 * the donations; the listener gets the count of consumes started (0 on any other answer).
 */
public final class PendingPurchasesListener implements w1.j_2 {
    public final BillingManager helper;
    public final ConsumeFailedResultListener listener;

    public PendingPurchasesListener(BillingManager helper, ConsumeFailedResultListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void b(f_2 billingResult, List<Purchase> purchases) {
        Logger.info(helper.logPrefix + "countPendingConsumePurchases: " + billingResult.a + ", " + billingResult.b);
        int consumes = 0;
        // A failed answer skips the loop, so the count stays 0 and the job ends through
        // ConsumeFailedResultListener.
        if (billingResult.a == 0) {
            for (Purchase purchase : purchases) {
                if (helper.handlePurchase(purchase, true)) {
                    ++consumes;
                }
            }
        }
        // Called once per answer, success or not, so the job always hears the count.
        listener.onResult(consumes);
    }
}
