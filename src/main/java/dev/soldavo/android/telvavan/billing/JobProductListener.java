/*
 * Receives BillingManager product and completion callbacks for the job handler and only logs them,
 * so these callbacks never change the job's state.
 */
package dev.soldavo.android.telvavan.billing;

import logging.Logger;

import java.util.List;

import w1.i_2;

public final class JobProductListener implements BillingManager.PurchaseUpdateListener {
    public final BillingJobService.JobTaskHandler taskHandler;

    @Override
    public void onCompleted() {
        Logger.info(taskHandler.logTag + "onFinishActivityNeeded");
    }

    @Override
    public void onSkusFetched(List<i_2> list) {
        // The list must be non-null, since its size is logged.
        Logger.info(taskHandler.logTag + "onProductsLoaded: list=" + list.size());
    }

    public JobProductListener(BillingJobService.JobTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }
}
