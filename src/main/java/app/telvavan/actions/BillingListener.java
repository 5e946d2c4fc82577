/*
 * Logs two billing callbacks: the size of the fetched SKU details list and the completion signal.
 * Neither callback changes any state.
 */
package app.telvavan.actions;

import dev.soldavo.android.telvavan.billing.BillingManager;
import logging.Logger;
import w1.i_2;

import java.util.List;

public final class BillingListener implements BillingManager.PurchaseUpdateListener {
    @Override
    public void onSkusFetched(List<i_2> skuDetailsList) {
        Logger.info("MainActivity: onProductsLoaded:" + skuDetailsList.size());
    }

    @Override
    public void onCompleted() {
        Logger.info("MainActivity: onFinishActivityNeeded");
    }
}
