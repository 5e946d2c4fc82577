/*
 * Collects product details from two separate queries, one for subscriptions and one for in-app
 * products, into shared lists and flags on BillingManager. Each successful answer appends its
 * products and marks its own list. Whichever answer completes the pair hands the whole collection
 * to the listener.
 */
package callbacks;

import dev.soldavo.android.telvavan.billing.BillingManager;

import logging.Logger;

import java.util.List;

import w1.f_2;
import w1.i_2;

/**
 * Answer to one product details query. The products join the helper's loadedProducts and the
 * list's loaded flag is set; once both lists are loaded the listener gets them all. Any answer
 * other than 0 is only logged.
 */
public final class ProductDetailsCallback implements w1.ProductDetailsResponseListener {
    public final BillingManager helper;
    public final boolean subs;

    public ProductDetailsCallback(BillingManager helper, boolean subs) {
        this.helper = helper;
        this.subs = subs;
    }

    @Override
    public void a(f_2 billingResult, List<i_2> productDetails) {
        // Logged before the check, so failed answers are recorded too; productDetails must not be
        // null here.
        Logger.info(helper.logPrefix + "onProductDetailsResponse: subs=" + subs + ", " + billingResult.a + ", "
                + billingResult.b + ", list=" + productDetails.size());
        if (billingResult.a != 0) {
            // A failed answer leaves its flag unset, so the listener is not called for that pair.
            return;
        }
        helper.loadedProducts.addAll(productDetails);
        if (subs) {
            helper.subsProductsLoaded = true;
        } else {
            helper.inAppProductsLoaded = true;
        }
        if (helper.subsProductsLoaded && helper.inAppProductsLoaded && helper.listener != null) {
            helper.listener.onSkusFetched(helper.loadedProducts);
        }
    }
}
