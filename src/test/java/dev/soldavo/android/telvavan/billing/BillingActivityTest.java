/*
 * Opens BillingActivity and checks the donate screen: six products, shown as six buttons across
 * the row groups of donateLayout. It also checks what a click on the donate button records, with
 * and without a matching purchase added through w1.c.addPurchase. clearStore calls
 * w1.c.removePurchases after every test, so no purchase carries into the next one.
 */
package dev.soldavo.android.telvavan.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.lifecycle.o_2;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The donate screen against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    @After
    public void clearStore() {
        w1.c.removePurchases();
    }

    private static BillingActivity open() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Idling the main looper lets the connection and product callbacks run, so products and
        // the button rows are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsTheDonationsAndAnAttemptEndsUnpaid() {
        BillingActivity activity = open();
        assertEquals(6, activity.products.size());
        int buttons = 0;
        ViewGroup donateLayout = activity.donateLayout;
        // donateLayout holds groups of buttons, so the loop sums each group's children; six
        // products must give six buttons in all.
        for (int i = 0; i < donateLayout.getChildCount(); i++) {
            buttons += ((ViewGroup) donateLayout.getChildAt(i)).getChildCount();
        }
        assertEquals(6, buttons);

        // No purchase has been added, so after the click purchased_donate still parses as false
        // and the screen stays open.
        activity.donateNowLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Boolean.parseBoolean(activity.billingHelper.preferences.c("purchased_donate")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDonationIsRecordedAndConsumed() throws Exception {
        BillingActivity activity = open();
        o_2 prefs = activity.billingHelper.preferences;
        // purchaseState 1 marks a completed purchase whose id matches the btn_donate_5 button
        // checked next, so the click that follows finds it.
        w1.c.addPurchase("inapp", new Purchase(
                "{\"productId\":\"pid_donate_5_usd\",\"purchaseToken\":\"t5\",\"purchaseState\":1}"));
        ((RadioButton) activity.findViewById(R.id.btn_donate_5)).setChecked(true);
        activity.donateNowLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Boolean.parseBoolean(prefs.c("purchased_donate")));

        // The value is reset to false before a second click. It stays false, because the first
        // pass consumed the donation and the second attempt finds nothing to record.
        prefs.p("purchased_donate", "false");
        activity.donateNowLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Boolean.parseBoolean(prefs.c("purchased_donate")));
    }
}
