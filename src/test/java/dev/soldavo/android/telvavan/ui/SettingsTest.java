/*
 * Robolectric tests open SettingsActivity with the extras the main screen passes and check its
 * switch rows, the lock type row, device admin activation, the rows driven by purchases, the
 * hide-ads dialog, and the result returned on back. Purchases are added with addPurchase before a
 * screen opens, and dropPurchases removes them after every test so none carries over to the next
 * one. open and tap both idle the main looper so that posted work has run before anything is
 * asserted. nextAdminRequest skips unrelated started requests to find device-admin prompts.
 */
package dev.soldavo.android.telvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;


import com.android.billingclient.api.Purchase;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void dropPurchases() {
        // Runs after every test, including failed ones, as JUnit's @After does.
        w1.c.removePurchases();
    }

    /** Opens the screen as MainActivity.openSettings does, with the values the list was built with. */
    private static ActivityController<SettingsActivity> open(boolean onTop, boolean hiddenName) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("arrange_locked_item_on_top", onTop)
                .putExtra("show_hidden_name", hiddenName);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Idling lets work posted during setup, such as a purchase recheck, finish before the
        // screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void eachToggleFlipsAndSurvivesRelaunch() {
        // Each pair holds a row layout id and its switch id; tapping the layout toggles the
        // switch.
        int[][] rows = {
                {R.id.lock_folder_layout, R.id.lock_folder_switch},
                {R.id.arrange_locked_item_on_top_layout, R.id.arrange_locked_item_on_top_switch},
                {R.id.show_hidden_name_layout, R.id.show_hidden_name_switch},
                {R.id.show_go_to_buttons_layout, R.id.show_go_to_buttons_switch},
        };
        // Opened with both extras false, every switch starts off and each tap turns it on, which
        // the four prefs getters then confirm.
        ActivityController<SettingsActivity> controller = open(false, false);
        SettingsActivity settings = controller.get();
        for (int[] row : rows) {
            assertFalse(checked(settings, row[1]));
            tap(settings, row[0]);
            assertTrue(checked(settings, row[1]));
        }
        assertTrue(settings.prefs.isLockFolderName());
        assertTrue(settings.prefs.isArrangeLockedItemOnTop());
        assertTrue(settings.prefs.isShowHiddenName());
        assertTrue(settings.prefs.isShowGoToButtons());
        // The screen is fully torn down before reopening, so the next open starts from stored
        // values.
        controller.pause().stop().destroy();

        // On the second open every switch starts checked and each tap turns it off; only two of
        // the getters are checked afterward.
        controller = open(true, true);
        settings = controller.get();
        for (int[] row : rows) {
            assertTrue(checked(settings, row[1]));
            tap(settings, row[0]);
            assertFalse(checked(settings, row[1]));
        }
        assertFalse(settings.prefs.isLockFolderName());
        assertFalse(settings.prefs.isShowHiddenName());
        controller.pause().stop().destroy();

        // The third open shows every switch off, so turning them off was stored too.
        settings = open(false, false).get();
        for (int[] row : rows) {
            assertFalse(checked(settings, row[1]));
        }
    }

    @Test
    public void lockTypeRowOpensLockSettingsAndLabelFollows() {
        SettingsActivity settings = open(false, false).get();
        tap(settings, R.id.set_lock_screen_layout);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The lock settings screen is started for a result with code 102, and the label is
        // refreshed when that result arrives, so the value stored just before shows as the pin
        // string.
        assertEquals(102, started.requestCode);

        settings.prefs.p("lock_pass_type", "2");
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(settings.getString(R.string.pin),
                ((TextView) settings.findViewById(R.id.set_lock_screen_current_tv)).getText().toString());
    }

    /** The admin requests the screen has started so far, oldest first; null when none is left. */
    private static ShadowActivity.IntentForResult nextAdminRequest(SettingsActivity settings) {
        ShadowActivity.IntentForResult started;
        // Entries before the match are consumed and dropped, so repeated calls walk forward
        // through the queue.
        while ((started = shadowOf(settings).getNextStartedActivityForResult()) != null) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(started.intent.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void deviceAdminWithoutPurchaseStartsThePurchase() {
        SettingsActivity settings = open(false, false).get();
        // With no purchase, tapping the admin row starts a purchase of the first feature id,
        // starts no admin request, and leaves the switch off.
        tap(settings, R.id.activate_admin_layout);
        assertEquals(BillingManager.featureIds.get(0), settings.billingManager.lastProductId);
        assertNull(nextAdminRequest(settings));
        assertFalse(settings.prefs.h());
        assertFalse(checked(settings, R.id.activate_admin_switch));
    }

    @Test
    public void deviceAdminWithPurchaseAsksToActivateAndSwitchFollowsAdmin() throws Exception {
        w1.c.addPurchase("inapp", owned(BillingManager.featureIds.get(0)));
        SettingsActivity settings = open(false, false).get();
        // The recheck finds the purchase: the flag is set and the observer asks to activate.
        assertTrue(settings.prefs.h());
        // Admin requests use code 103; a cancelled request leaves the switch off.
        ShadowActivity.IntentForResult request = nextAdminRequest(settings);
        assertEquals(103, request.requestCode);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked(settings, R.id.activate_admin_switch));

        tap(settings, R.id.activate_admin_layout);
        request = nextAdminRequest(settings);
        assertEquals(103, request.requestCode);
        DevicePolicyManager dpm = (DevicePolicyManager) settings.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow policy manager marks the admin active before the result arrives, since the
        // switch follows the admin's active state.
        shadowOf(dpm).setActiveAdmin(settings.deviceAdminManager.adminComponent);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(checked(settings, R.id.activate_admin_switch));

        // Tapping while the admin is active deactivates it without asking again.
        tap(settings, R.id.activate_admin_layout);
        assertFalse(dpm.isAdminActive(settings.deviceAdminManager.adminComponent));
        assertFalse(checked(settings, R.id.activate_admin_switch));
        assertNull(nextAdminRequest(settings));
    }

    private static Purchase owned(String productId) throws Exception {
        // The purchase is built from JSON; its token is derived from the product id, for example
        // "X-token" for id "X".
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + productId
                + "-token\",\"purchaseState\":1}");
    }

    @Test
    public void purchaseFlagsDriveLockTypeAndAdsRowsAndARefundUndoesThem() throws Exception {
        // With the second and third features owned, opening the screen hides the lock type row,
        // starts lock settings with code 102, and leaves the ads switch off.
        w1.c.addPurchase("inapp", owned(BillingManager.featureIds.get(1)));
        w1.c.addPurchase("inapp", owned(BillingManager.featureIds.get(2)));
        ActivityController<SettingsActivity> controller = open(false, false);
        SettingsActivity settings = controller.get();
        assertEquals(View.GONE, settings.findViewById(R.id.screen_lock_type_layout).getVisibility());
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.requestCode);
        assertFalse(checked(settings, R.id.show_ads_switch));
        assertFalse(settings.prefs.i());

        w1.c.removePurchases();
        // After the purchases are removed, a pause and resume followed by idling is enough for the
        // screen to show the lock type row again and turn the ads switch back on.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.prefs.g());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.screen_lock_type_layout).getVisibility());
        assertTrue(checked(settings, R.id.show_ads_switch));
        assertTrue(settings.prefs.i());
    }

    @Test
    public void hideAdsDialogOffersPurchaseOrWatchAfterExpiryAndKeepsHiddenBefore() {
        ActivityController<SettingsActivity> controller = open(false, false);
        SettingsActivity settings = controller.get();
        settings.prefs.q(true);
        tap(settings, R.id.show_ads_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While ads are shown, the dialog offers a watch-ad button, and its positive button starts
        // a purchase of the third feature id.
        assertEquals(settings.getString(R.string.watch_ad),
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingManager.featureIds.get(2), settings.billingManager.lastProductId);
        assertTrue(settings.prefs.i());

        // Time from a watched ad is left: No hides the ads again.
        settings.prefs.p("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() + 3600000L));
        tap(settings, R.id.show_ads_layout);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With ad time still left, the watch button is hidden and the negative button hides the
        // ads again.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checked(settings, R.id.show_ads_switch));
        assertFalse(settings.prefs.i());
    }

    @Test
    public void backReturnsReloadOnlyAfterAListChange() {
        SettingsActivity settings = open(false, false).get();
        tap(settings, R.id.show_go_to_buttons_layout);
        settings.onBackPressed();
        Intent result = shadowOf(settings).getResultIntent();
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra fails the assertion.
        assertFalse(result.getBooleanExtra("is_needed_to_reload", true));
        assertFalse(result.getBooleanExtra("is_needed_to_lock", true));

        settings = open(false, false).get();
        // Changing the hidden-name setting makes back return is_needed_to_reload as true and
        // finish the screen, unlike the go-to buttons change above.
        tap(settings, R.id.show_hidden_name_layout);
        settings.onBackPressed();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("is_needed_to_reload", false));
        assertTrue(settings.isFinishing());
    }
}
