/*
 * Handles one product type's purchase query for a re-check. Every returned purchase goes back
 * through handlePurchase, and the owned ones are collected by product id. That list drives the
 * optional clearing of feature flags and also gives the count passed to the callback, which then
 * pairs the two product types.
 */
package callbacks;

import androidx.lifecycle.o_2;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.billing.BillingManager;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import w1.f_2;

/**
 * Answer to a purchase re-check of one product type. On an answer of 0 every purchase is handled
 * again silently, and with check set the feature flags whose product is not owned any more are
 * cleared. Any other answer changes nothing. The callback gets the count of owned purchases.
 */
public final class RecheckPurchasesListener implements w1.j_2 {
    public final BillingManager helper;
    public final String productType;
    public final boolean check;
    public final BillingManager.RecheckCallback callback;

    public RecheckPurchasesListener(BillingManager helper, String productType, boolean check,
            BillingManager.RecheckCallback callback) {
        this.helper = helper;
        this.productType = productType;
        this.check = check;
        this.callback = callback;
    }

    @Override
    public void b(f_2 billingResult, List<Purchase> purchases) {
        Logger.info(helper.logPrefix + "onQueryPurchasesResponse: type=" + productType + ", " + billingResult.a
                + ", " + billingResult.b);
        // Stays empty on a failed answer, so the callback then gets 0.
        ArrayList<String> owned = new ArrayList<>();
        if (billingResult.a == 0) {
            for (Purchase purchase : purchases) {
                helper.handlePurchase(purchase, true);
                // Only purchases whose a() is 1 count as owned; the rest are still handled above.
                if (purchase.a() == 1) {
                    owned.add(BillingManager.getProductId(purchase));
                }
            }
            if (check) {
                o_2 prefs = helper.preferences;
                // featureIds index 0 pairs with the prevent-uninstall flag, 1 with the password
                // lock type and 2 with hide ads. A flag is only ever cleared here, and only when
                // it is set. Example: with all three flags true and only featureIds[1] owned, the
                // first and third flags are cleared.
                if (prefs.h() && !owned.contains(BillingManager.featureIds.get(0))) {
                    prefs.p("is_purchased_prevent_uninstall", Boolean.toString(false));
                }
                if (prefs.g() && !owned.contains(BillingManager.featureIds.get(1))) {
                    prefs.p("is_purchased_password_lock_type", Boolean.toString(false));
                }
                if (prefs.f() && !owned.contains(BillingManager.featureIds.get(2))) {
                    prefs.p("is_purchased_hide_ads", Boolean.toString(false));
                }
            }
        }
        if (callback != null) {
            callback.onResult(owned.size());
        }
    }
}
