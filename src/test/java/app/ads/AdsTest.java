/*
 * Robolectric tests of when banners appear, driven by the shared preference store. Each test
 * writes show_ads and hide_ads_expiration_time through o_2, starts or checks a screen, and runs
 * the main looper so posted work and observer callbacks finish before the asserts. hideAdsFor is
 * the common setup for a hidden-ads period. bannerShown defines a visible banner as one AdView
 * holding one child. The cases cover the main screen following the setting live, hidden hours
 * earned by watching a rewarded ad in settings, and checkAdsExpiration leaving ads off.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.lifecycle.o_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import ads.api.AdView;
import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import dev.soldavo.android.telvavan.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;
    private o_2 prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = new o_2(4, activity);
    }

    private void hideAdsFor(long millis) {
        // Hidden ads are show_ads false plus an expiry millis from now; a negative millis gives an
        // expiry already passed, as the last test uses.
        prefs.q(false);
        prefs.p("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() + millis));
    }

    private static boolean bannerShown(FrameLayout adLayout) {
        // The AdView must itself hold one child, so a layout holding only an empty AdView fails
        // the check.
        return adLayout.getChildCount() == 1 && ((AdView) adLayout.getChildAt(0)).getChildCount() == 1;
    }

    @Test
    public void mainScreenBannerFollowsTheShowAdsSetting() {
        prefs.q(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout mainAds = main.findViewById(R.id.ad_view_layout);
        assertTrue(bannerShown(mainAds));

        // The main screen's observer follows the setting.
        hideAdsFor(TimeUnit.HOURS.toMillis(12));
        // The write reaches the already running screen only through its observer, so the looper
        // must run before the banner is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mainAds.getChildCount());
        prefs.q(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bannerShown(mainAds));

        // Started again while ads are hidden, no banner is loaded.
        hideAdsFor(TimeUnit.HOURS.toMillis(12));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.ad_view_layout)).getChildCount());
    }

    private SettingsActivity startSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void watchingAnAdInSettingsHidesAdsForTheOfferedHoursThenTheyShowAgain() {
        prefs.q(true);
        SettingsActivity settings = startSettings();
        FrameLayout settingsAds = settings.findViewById(R.id.ad_view_layout);
        assertEquals(1, settingsAds.getChildCount());

        // Opens the ads dialog; its neutral button is the one clicked to start the rewarded ad.
        settings.findViewById(R.id.show_ads_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken after the ad starts, so the expiry check below can bound when the reward was
        // written.
        long watched = System.currentTimeMillis();
        // The rewarded ad is closed: its reward is earned.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.i());
        long expiry = Long.parseLong(prefs.c("hide_ads_expiration_time"));
        // Together these two asserts pin the expiry to 12 hours after a moment between the watch
        // and now.
        assertTrue(expiry >= watched + TimeUnit.HOURS.toMillis(12));
        assertTrue(expiry <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12));
        assertEquals(0, settingsAds.getChildCount());
        assertEquals(0, ((FrameLayout) startSettings().findViewById(R.id.ad_view_layout)).getChildCount());

        // The offered hours have run out.
        prefs.p("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() - 1));
        assertEquals(1, ((FrameLayout) startSettings().findViewById(R.id.ad_view_layout)).getChildCount());
        assertTrue(prefs.i());
    }

    @Test
    public void expiredHideTimeKeepsAdsOffWhenPurchasedOrWithoutNetwork() {
        hideAdsFor(-1);
        // The lock screen checks without network: it never turns ads back on.
        assertFalse(HideAdsHelper.checkAdsExpiration(activity, false, prefs));
        assertFalse(prefs.i());

        prefs.p("is_purchased_hide_ads", "true");
        // Even with network, a stored hide-ads purchase keeps checkAdsExpiration from turning ads
        // back on.
        assertFalse(HideAdsHelper.checkAdsExpiration(activity, true, prefs));
        assertFalse(prefs.i());
    }
}
