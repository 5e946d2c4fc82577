/*
 * Runs BillingManager for the feature purchases and checks what it records and shows. connect
 * builds a manager on a plain activity with a listener that gathers the fetched products. It then
 * starts the connection for featureInAppDetails and idles the main looper, so the product list is
 * ready. disconnect ends the connection and removes the added purchases. buy launches the flow for
 * the product whose c equals the wanted id. The tests check prefs.g() and prefs.h(), the latest
 * toast, recheckPurchases, and BillingJobService consuming a donation.
 */
package dev.soldavo.android.telvavan.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Looper;

import androidx.lifecycle.o_2;

import callbacks.RecheckPurchasesListener;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ads.AdsApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import w1.i_2;

/** The feature purchases as SettingsActivity runs them, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdsApplication.class)
public class BillingTest {
    /**
     * Filled by onSkusFetched during connect; buy looks products up here, so an empty list makes
     * buy launch nothing.
     */
    private final List<i_2> products = new ArrayList<>();
    private o_2 prefs;
    private BillingManager manager;
    private Activity activity;

    @Before
    public void connect() {
        prefs = new o_2(4, RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(activity, "BillingTest: ", new BillingManager.PurchaseUpdateListener() {
            @Override
            public void onSkusFetched(List<i_2> details) {
                products.addAll(details);
            }

            @Override
            public void onCompleted() {
            }
        });
        // Idling right after starting the connection delivers the fetched products to the listener
        // before any test body runs.
        manager.startConnection(BillingManager.featureInAppDetails, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void disconnect() {
        manager.endConnection();
        w1.c.removePurchases();
    }

    /**
     * Builds a Purchase from JSON with a token made from the id, for example pid_x gives
     * token-pid_x. It also sets the given purchaseState (1 purchased, 2 pending) and acknowledged
     * false.
     */
    private static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}");
    }

    private void buy(String productId) {
        for (i_2 product : products) {
            if (product.c.equals(productId)) {
                // A flow is launched for every matching product; the idle afterwards lets the
                // purchase result reach the manager on the main looper.
                manager.launchPurchaseFlow(activity, product);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseAttemptEndsUnpaid() {
        // One product must have been fetched for every entry in featureIds.
        assertEquals(BillingManager.featureIds.size(), products.size());
        buy(BillingManager.featureIds.get(1));
        // With nothing added to the store, the attempt leaves prefs.g() false and shows no toast
        // at all.
        assertFalse(prefs.g());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedPurchaseRecordsItsFeaturePendingOneNothing() throws Exception {
        // State 2 is pending, so prefs.h() stays false and the pending toast shows. The state-1
        // purchase of the next feature then makes prefs.g() true with the handled toast.
        w1.c.addPurchase("inapp", purchase(BillingManager.featureIds.get(0), 2));
        buy(BillingManager.featureIds.get(0));
        assertFalse(prefs.h());
        assertEquals(activity.getString(R.string.donate_purchase_pending), ShadowToast.getTextOfLatestToast());

        w1.c.addPurchase("inapp", purchase(BillingManager.featureIds.get(1), 1));
        buy(BillingManager.featureIds.get(1));
        assertTrue(prefs.g());
        assertEquals(activity.getString(R.string.donate_purchase_handled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recheckFollowsTheStoreAndAnErrorChangesNothing() throws Exception {
        w1.c.addPurchase("inapp", purchase(BillingManager.featureIds.get(1), 1));
        // recheckPurchases reads the store, finds the completed purchase of featureIds index 1,
        // and prefs.g() turns true.
        manager.recheckPurchases("inapp", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.g());

        w1.c.removePurchases();
        // The store is now empty, yet calling b directly with w1.x_2.j leaves prefs.g() true; only
        // the later recheck that reads the empty store clears it.
        new RecheckPurchasesListener(manager, "inapp", true, null).b(w1.x_2.j, new ArrayList<>());
        assertTrue(prefs.g());

        manager.recheckPurchases("inapp", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.g());
    }

    @Test
    public void theJobConsumesAPendingDonation() throws Exception {
        // The flow reports the donation pending, which schedules the job; it completes later and
        // the store holds it until it is consumed.
        manager.h(w1.x_2.i, List.of(purchase("pid_donate_5_usd", 2)));
        // Idling lets the manager schedule the job, which getPendingJob then finds under id 1.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(1);
        // The donation turns purchased in the store only after the job was scheduled, so the job
        // sees it complete.
        w1.c.addPurchase("inapp", purchase("pid_donate_5_usd", 1));

        ServiceController<BillingJobService> controller = Robolectric.buildService(BillingJobService.class).create();
        BillingJobService service = controller.get();
        // The parameters carry the pending job's id and extras, so the service reads the same
        // extras that scheduling stored.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        Looper jobLooper = service.handlerThread.getLooper();
        // Advancing the job looper by TIMEOUT_MILLIS fires any delayed message in JobTaskHandler.
        // The main looper then runs the billing callbacks, and the job looper runs what they
        // posted back.
        shadowOf(jobLooper).idleFor(Duration.ofMillis(BillingJobService.JobTaskHandler.TIMEOUT_MILLIS));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(jobLooper).idle();
        // The job ends without asking to be rescheduled, so the consume went through on the first
        // try.
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        controller.destroy();

        int[] owned = {-1};
        // owned starts at -1, so a callback that never runs fails too; 0 shows the donation was
        // consumed and the store holds nothing.
        manager.recheckPurchases("inapp", false, count -> owned[0] = count);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, owned[0]);
    }
}
