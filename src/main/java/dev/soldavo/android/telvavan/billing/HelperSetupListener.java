/*
 * Handles BillingManager connection callbacks. A setup with billingResult.a of 0 calls recheckAll
 * and requests product details, while any other setup result or a disconnect shows a toast and
 * calls the manager listener's onCompleted. The two sku lists are fixed at construction and decide
 * which detail queries run.
 */
package dev.soldavo.android.telvavan.billing;

import debug.DebugLog;

import android.widget.Toast;

import app.telvavan.ui.AppToast;

import dev.soldavo.android.telvavan.R;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import w1.f_2;

public final class HelperSetupListener implements w1.d_2 {
    public final BillingManager helper;
    public final List inAppSkus;
    public final List subsSkus;

    @Override
    public void a(f_2 billingResult) {
        Logger.info(helper.logPrefix + "onBillingSetupFinished: " + (helper.billingClient == null) + ", " + billingResult.a + ", " + billingResult.b);

        // Only billingResult.a of 0 leads to queries. The value 3 and every other value go to the
        // toasts and then to onCompleted below.
        if (billingResult.a == 0) {
            // Each branch checks billingClient, so nothing runs once the manager's client is gone.
            if (helper.billingClient != null) {
                helper.recheckAll(null);
                // Both flags start true, so a category with no sku list counts as loaded. For
                // example, with inAppSkus set and subsSkus null, only inAppProductsLoaded is reset
                // to false until its query returns.
                helper.subsProductsLoaded = true;
                helper.inAppProductsLoaded = true;
                // A fresh list replaces earlier results before the new queries fill it.
                helper.loadedProducts = new ArrayList<>();
                DebugLog.appendAndLog(new StringBuilder().append(helper.logPrefix).append("getProductList: querying inapp=")
                        .append(inAppSkus != null).append(", subs="), subsSkus != null);
                if (inAppSkus != null) {
                    helper.inAppProductsLoaded = false;
                    helper.queryProductDetails(inAppSkus, false);
                }
                if (subsSkus != null) {
                    helper.subsProductsLoaded = false;
                    // The boolean argument is true for the subscription list and false for the
                    // in-app list.
                    helper.queryProductDetails(subsSkus, true);
                }
            }
        } else if (billingResult.a == 3) {
            if (helper.billingClient != null) {
                AppToast.makeText(helper.context, helper.context.getResources().getString(R.string.donate_billing_unavailable),
                        Toast.LENGTH_LONG).show2();
            }

        } else {
            if (helper.billingClient != null) {
                AppToast.makeText(helper.context, helper.context.getResources().getString(R.string.donate_play_billing_disconnected),
                        Toast.LENGTH_LONG).show2();
            }
        }
        // Runs for every non-zero result, even when no toast was shown; in BillingActivity this
        // closes the screen.
        if (billingResult.a != 0 && helper.listener != null) {
            helper.listener.onCompleted();
        }
    }

    @Override
    public void b() {
        Logger.error(helper.logPrefix + "onBillingServiceDisconnected: " + (helper.billingClient == null));
        if (helper.billingClient != null) {
            AppToast.makeText(helper.context, helper.context.getResources().getString(R.string.donate_play_billing_disconnected),
                    Toast.LENGTH_LONG).show2();
        }

        // A disconnect notifies the listener whenever one is set, whether or not the client still
        // exists.
        if (helper.listener != null) {
            helper.listener.onCompleted();
        }
    }

    public HelperSetupListener(BillingManager helper, ArrayList inAppSkus, ArrayList subsSkus) {
        this.helper = helper;
        this.inAppSkus = inAppSkus;
        this.subsSkus = subsSkus;
    }
}
