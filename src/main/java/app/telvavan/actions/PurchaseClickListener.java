/*
 * When the dialog button is clicked, starts a purchase from the settings screen for the id at
 * index 2 of BillingManager.featureIds. The button index is ignored.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

import dev.soldavo.android.telvavan.billing.BillingManager;
import dev.soldavo.android.telvavan.ui.SettingsActivity;

public final class PurchaseClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public PurchaseClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity.startPurchase(activity, BillingManager.featureIds.get(2));
    }
}
