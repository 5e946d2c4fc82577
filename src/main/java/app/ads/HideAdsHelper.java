/*
 * Holds two static ad helpers. checkAdsExpiration decides from preference values whether ads
 * should be shown again. When the stored hide-ads expiration time has passed, it shows a toast and
 * records the change through preferences.q(true). setTestDevices installs a one-entry test device
 * list as the request configuration of the PendingCallbacks singleton, and every ad manager here
 * calls it before sending a request.
 */
package app.ads;

import android.content.Context;

import androidx.lifecycle.o_2;

import ads.client.PendingCallbacks;

import app.telvavan.ui.AppToast;

import dev.soldavo.android.telvavan.R;

import java.util.ArrayList;

import ads.api.TestDeviceConfiguration;

public final class HideAdsHelper {
    /**
     * Returns true at once when preferences.i() is true. Returns false when preferences.f() is
     * true or the network is unavailable. Only when none of these apply is the expiration time
     * read and compared.
     */
    public static boolean checkAdsExpiration(Context context, boolean networkAvailable, o_2 preferences) {
        boolean hidden = preferences.i();
        boolean result = true;
        if (!hidden) {
            hidden = preferences.f();
            result = false;
            if (!hidden) {
                if (networkAvailable) {
                    long now = System.currentTimeMillis();
                    long expire;
                    try {
                        String expires = preferences.c("hide_ads_expiration_time");
                        expire = Long.parseLong(expires);
                    } catch (NumberFormatException ex) {
                        // A missing or non-numeric value becomes 0, because Long.parseLong also
                        // throws this exception for null, so it counts as already expired.
                        expire = 0L;
                    }
                    // The comparison is strict: when now equals the stored time, ads stay hidden
                    // and the method returns false.
                    if (now > expire) {
                        AppToast.makeText(context, context.getString(R.string.the_time_to_hide_ads_has_expired), 1).showDelayed(250L);
                        preferences.q(true);
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public static void setTestDevices() {
        ArrayList testDevices = new ArrayList();
        ArrayList devices = new ArrayList<String>() {
            {
                add("YOUR_TEST_DEVICE_ID");
            }
        };
        testDevices.clear();
        testDevices.addAll(devices);
        TestDeviceConfiguration requestConfiguration = new TestDeviceConfiguration(testDevices);
        PendingCallbacks pendingCallouts = PendingCallbacks.getInstance();
        synchronized (pendingCallouts.lock) {
            TestDeviceConfiguration current = pendingCallouts.requestConfiguration;
            pendingCallouts.requestConfiguration = requestConfiguration;
            if (pendingCallouts.initializer != null) {
                current.getClass();
            }
        }
    }
}
