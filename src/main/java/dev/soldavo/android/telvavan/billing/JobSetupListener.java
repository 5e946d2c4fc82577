/*
 * Ends the billing job without rescheduling when connection setup reports a non-zero
 * billingResult.a or the service disconnects, using the handler's finishJob.
 */
package dev.soldavo.android.telvavan.billing;

import logging.Logger;

import w1.f_2;

public final class JobSetupListener implements w1.d_2 {
    public final BillingJobService.JobTaskHandler taskHandler;

    @Override
    public void a(f_2 billingResult) {
        Logger.info(taskHandler.logTag + BillingManager.LOG_TAG + "onBillingSetupFinished: " + (taskHandler.billingHelper == null) + "," + billingResult.a + ", " + billingResult.b);

        // A result of 0 does nothing here, and the job then proceeds when the delayed
        // MSG_START_JOB runs.
        if (billingResult.a != 0) {
            taskHandler.finishJob(false);
        }
    }

    @Override
    public void b() {
        Logger.error(taskHandler.logTag + BillingManager.LOG_TAG + "onBillingServiceDisconnected: " + (taskHandler.billingHelper == null));
        taskHandler.finishJob(false);
    }

    public JobSetupListener(BillingJobService.JobTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }
}
