/*
 * Receives the consume count from PendingPurchasesListener and decides whether the billing job
 * must end now.
 */
package purchases;

import dev.soldavo.android.telvavan.billing.BillingJobService;

import logging.Logger;

/**
 * Told how many consumes the job started. With none, no consume answer will end the job, so it
 * ends here without a reschedule.
 */
public final class ConsumeFailedResultListener {
    public final BillingJobService.JobTaskHandler taskHandler;

    public ConsumeFailedResultListener(BillingJobService.JobTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public final void onResult(int consumes) {
        Logger.info(taskHandler.logTag + "onConsumeStarted: " + consumes);
        // With one or more consumes, the job stays open so their answers can end it.
        if (consumes == 0) {
            taskHandler.finishJob(false);
        }
    }
}
