/*
 * Presents a donation screen with three one-time and three monthly radio buttons, and starts a
 * purchase through BillingManager for the selected one. onCreate wires the views, preselects the
 * third monthly option and opens a BillingManager connection with the in-app and subscription
 * detail lists. The manager calls back through onSkusFetched with the product list, and through
 * onCompleted when the screen should close. A selection sets selectedProductId from
 * BillingManager's id lists, and onClick matches it against the fetched products before launching
 * the flow. onDestroy ends the connection, so the manager lives only as long as the activity.
 */
package dev.soldavo.android.telvavan.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import app.telvavan.actions.BaseActivity;

import app.telvavan.ui.AppToast;
import app.telvavan.ui.DismissProgressRunnable;
import app.telvavan.ui.ProgressHelper;
import app.telvavan.ui.UiUtils;

import dev.soldavo.android.telvavan.R;

import logging.Logger;

import java.util.List;

import w1.i_2;

public class BillingActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BillingManager.PurchaseUpdateListener {

    public BillingActivity activity;
    public ProgressBar progressBar;
    public LinearLayout donateLayout;
    public LinearLayout donateNowLayout;
    public RadioButton[] donateButtons;
    public RadioButton[] monthlyDonateButtons;
    /**
     * Set only by onCheckedChanged. onCreate checks a button before the user can click, so it is
     * non-null by the time onClick compares it.
     */
    public String selectedProductId;
    /**
     * Written from the billing callback in onSkusFetched and read on the UI thread in onClick,
     * hence volatile. It stays null until the first product list arrives, and while it is null
     * onClick shows the unavailable toast.
     */
    public volatile List<i_2> products;
    public BillingManager billingHelper;
    public ProgressHelper progressHelper;

    @Override
    public final void onBackPressed() {
        Logger.info("BillingActivity:  onBackPressed: " + isNeededToLock);
        Intent intent = new Intent();
        // Returns the lock flag inherited from BaseActivity to the caller with RESULT_CANCELED.
        // onCompleted reuses this path, so a billing-driven close reports the same result as the
        // back key.
        intent.putExtra("is_needed_to_lock", isNeededToLock);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.info("BillingActivity: onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.info("BillingActivity: onResume");

        try {
            if (billingHelper != null) {
                w1.c client = billingHelper.billingClient;
                // recheckAll runs on every return to the foreground, but only when a client exists
                // and client.p() returns true. Any exception is logged, so resuming never fails on
                // billing errors.
                if (client != null && client.p()) {
                    billingHelper.recheckAll(null);
                }
            }
        } catch (Exception e) {
            Logger.error("BillingActivity: onResume: recheckPurchases: " + e);
        }
    }

    @Override
    public final void onDestroy() {
        Logger.info("BillingActivity: onDestroy");
        // Dismisses any progress still shown by onClick before the window goes away.
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        try {
            if (billingHelper != null) {
                billingHelper.endConnection();
                // Cleared so later calls such as onClick or onResume see no manager and skip
                // billing calls.
                billingHelper = null;
            }
        } catch (Exception e) {
            Logger.error("BillingActivity: stopBillingHelper: " + e);
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("BillingActivity: onCreate");

        setContentView(R.layout.activity_billing);

        activity = this;
        progressHelper = new ProgressHelper(this);
        progressBar = findViewById(R.id.progress_bar);
        donateLayout = findViewById(R.id.donate_layout);
        donateNowLayout = findViewById(R.id.btn_donate_now_layout);
        donateNowLayout.setOnClickListener(this);
        donateButtons = new RadioButton[]{
                findViewById(R.id.btn_donate_5),
                findViewById(R.id.btn_donate_10),
                findViewById(R.id.btn_donate_25)
        };
        monthlyDonateButtons = new RadioButton[]{
                findViewById(R.id.btn_donate_2_m),
                findViewById(R.id.btn_donate_5_m),
                findViewById(R.id.btn_donate_10_m)
        };

        for (RadioButton button : donateButtons) {
            button.setOnCheckedChangeListener(this);
        }
        for (RadioButton button : monthlyDonateButtons) {
            button.setOnCheckedChangeListener(this);
        }

        // Starts disabled, but checking the third monthly button on the next line fires
        // onCheckedChanged. That call re-enables the layout and sets selectedProductId to
        // donateSubsIds.get(2).
        UiUtils.setEnabledLayout(donateNowLayout, false, false);
        monthlyDonateButtons[2].setChecked(true);

        try {
            // A failure here is only logged and leaves products null, so Donate then shows the
            // unavailable toast.
            billingHelper = new BillingManager(activity, "BillingActivity: ", this);
            billingHelper.startConnection(BillingManager.donateInAppDetails, BillingManager.donateSubsDetails, null,
                    null);
        } catch (Exception e) {
            Logger.error("BillingActivity: initBillingHelper: " + e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_donate_now_layout) {
            boolean result = false;
            if (products != null) {
                // The spinner is removed by the DismissProgressRunnable posted below. It is
                // dismissed after 1000 ms when a flow was launched, and immediately when no
                // product matched or no manager exists.
                progressHelper.showProgress(progressHelper.context.getString(R.string.please_wait), true, null);
                for (i_2 product : products) {
                    // Products are matched by their c field against selectedProductId. The first
                    // match ends the loop whether or not a purchase was started.
                    if (selectedProductId.equals(product.c)) {
                        if (billingHelper != null) {
                            billingHelper.launchPurchaseFlow(activity, product);
                            result = true;
                        }
                        break;
                    }
                }
                progressHelper.handler.postDelayed(new DismissProgressRunnable(progressHelper), result ? 1000L : 0L);
            }
            // Reached both when products is still null and when no launch happened, for example
            // when the selected id is missing from the fetched list.
            if (!result) {
                AppToast.makeText(activity, activity.getResources().getString(R.string.donate_unavailable_now),
                        Toast.LENGTH_SHORT).show2();
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks arrive here too, including those fired by the clearing loops below, and are
        // ignored.
        if (!isChecked) {
            return;
        }
        // Exclusivity across both arrays is enforced here by clearing every button and re-checking
        // only the chosen one.
        for (RadioButton button : donateButtons) {
            button.setChecked(false);
        }
        for (RadioButton button : monthlyDonateButtons) {
            button.setChecked(false);
        }
        // Each case maps a button to the same index in its id list; for example, btn_donate_10
        // selects donateInAppIds.get(1). Both id lists need at least three entries, or get throws.
        switch (buttonView.getId()) {
            case R.id.btn_donate_2_m -> {
                monthlyDonateButtons[0].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateSubsIds.get(0);
            }
            case R.id.btn_donate_5_m -> {
                monthlyDonateButtons[1].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateSubsIds.get(1);
            }
            case R.id.btn_donate_10_m -> {
                monthlyDonateButtons[2].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateSubsIds.get(2);
            }
            case R.id.btn_donate_5 -> {
                donateButtons[0].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateInAppIds.get(0);
            }
            case R.id.btn_donate_10 -> {
                donateButtons[1].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateInAppIds.get(1);
            }
            case R.id.btn_donate_25 -> {
                donateButtons[2].setChecked(true);
                UiUtils.setEnabledLayout(donateNowLayout, true, false);
                selectedProductId = (String) BillingManager.donateInAppIds.get(2);
            }
        }
    }

    @Override
    public final void onCompleted() {
        Logger.info("BillingActivity: onFinishActivityNeeded");
        // Closes the screen through onBackPressed, so the caller still receives the
        // is_needed_to_lock result.
        onBackPressed();
    }

    @Override
    public final void onSkusFetched(List<i_2> list) {
        Logger.info("BillingActivity: onProductsLoaded: list=" + list.size());
        // The list must be non-null because its size is logged. The volatile write makes it
        // visible to onClick on the UI thread.
        this.products = list;
        // The view change is posted to the UI thread because this callback may arrive on another
        // thread.
        runOnUiThread(() -> UiUtils.setEnabledLayout(donateNowLayout, true, false));
    }
}
