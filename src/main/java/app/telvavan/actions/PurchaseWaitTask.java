/*
 * Waits off the UI thread for the settings screen's products to load, then launches the purchase
 * of sku on the UI thread. If the wait is interrupted, the progress dialog is dismissed instead
 * and nothing is bought.
 */
package app.telvavan.actions;

import dev.soldavo.android.telvavan.ui.SettingsActivity;

import java.util.concurrent.TimeUnit;

import debug.DebugLog;
import logging.Logger;

public final class PurchaseWaitTask implements Runnable {
    public final SettingsActivity activity;
    public final String sku;

    public PurchaseWaitTask(SettingsActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public final void run() {
        boolean canceled;
        // 60 seconds is 60000 ms; at 200 ms per sleep, that allows at most 300 polls.
        long remaining = TimeUnit.SECONDS.toMillis(60);
        Logger.info("SettingsActivity: startPurchase: waiting...");
        // Wait until the products are loaded or the time is up
        while (true) {
            // Running out of time also counts as done, so launchPurchase still runs after 60 s
            // even when productsLoaded is false.
            if (remaining <= 0 || activity.productsLoaded) {
                canceled = false;
                break;
            }
            try {
                Thread.sleep(200);
                remaining -= 200;
            } catch (InterruptedException ex) {
                // An interrupt while sleeping ends the wait without launching the purchase.
                canceled = true; // cancel
                break;
            }
        }
        if (!canceled) {
            DebugLog.appendAndLog(new StringBuilder().append("SettingsActivity: ").append("startPurchase: wait done:"),
                    activity.productsLoaded);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.launchPurchase(sku);
                }
            });
        } else {
            Logger.info("SettingsActivity: startPurchase: wait canceled");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.progressHelper.dismissProgress();
                }
            });
        }
    }
}
