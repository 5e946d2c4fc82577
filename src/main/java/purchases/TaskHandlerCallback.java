/*
 * Receives purchase updates for the job's billing client and only logs the result's a and b fields
 * under the handler's logTag; the purchase list is ignored.
 */
package purchases;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.billing.BillingJobService;

import logging.Logger;

import java.util.List;

import w1.f_2;

/**
 * Purchases listener of the job's client. The job starts no purchase, so updates are only logged.
 */
public final class TaskHandlerCallback implements w1.k_2 {
    public final BillingJobService.JobTaskHandler taskHandler;

    public TaskHandlerCallback(BillingJobService.JobTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    @Override
    public void h(f_2 billingResult, List<Purchase> purchases) {
        Logger.info(taskHandler.logTag + "onPurchasesUpdated: " + billingResult.a + ", " + billingResult.b);
    }
}
