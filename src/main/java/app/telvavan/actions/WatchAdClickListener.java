/*
 * On click, checks Play services and, if they are available, shows a loading message and loads a
 * rewarded ad wrapped around a reward callback. The callback marks the reward and may store
 * reward.b() under "hide_ads_hours_by_watch_ad". It then unchecks the show-ads switch, calls
 * prefs.q(false) and saves an expiration time under "hide_ads_expiration_time". When the check
 * fails, nothing is loaded.
 */
package app.telvavan.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.SettingsActivity;

import ads.api.AdRequestConfig;
import ads.api.RewardListener;
import ads.rewarded.RewardedAd;

import app.ads.HideAdsHelper;
import app.ads.RewardedAdLoadCallback;
import app.telvavan.ui.AppUtils;
import app.telvavan.ui.ProgressHelper;

import f1.c;

import java.util.concurrent.TimeUnit;

public final class WatchAdClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int hours;

    public WatchAdClickListener(SettingsActivity activity, int hours) {
        this.activity = activity;
        this.hours = hours;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        RewardListener callback = new RewardListener() {
            @Override
            public final void b(c reward) {
                activity.adRewarded = true;

                // adjust reward hours, and saved_time
                if (hours != reward.b()) {
                    // Saved as a decimal string, only when reward.b() differs from this listener's
                    // hours.
                    activity.prefs.p("hide_ads_hours_by_watch_ad", Integer.toString(reward.b()));
                }
                Context context = activity.context;
                // The toast and the expiration both use this listener's hours, not reward.b().
                Toast.makeText(context, String.format(context.getString(R.string.congratulation_earned_reward_ad_to_hide_ads_within_ps_hours), hours),
                        Toast.LENGTH_LONG).show();

                activity.showAdsSwitch.setChecked(false);
                activity.prefs.q(false);
                // The expiration is now plus the hours in milliseconds; for example, 24 hours adds
                // 86400000 ms, stored as a decimal string.
                long hideAdsExpTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours);
                activity.prefs.p("hide_ads_expiration_time", Long.toString(hideAdsExpTime));
            }
        };

        if (AppUtils.checkPlayServices(activity, true)) {
            ProgressHelper loadingHelper = activity.progressHelper;
            loadingHelper.showProgress(loadingHelper.context.getString(R.string.loading_ad), false, null);
            HideAdsHelper.setTestDevices();
            AdRequestConfig adRequest = new AdRequestConfig(new AdRequestConfig.Builder());
            RewardedAdLoadCallback listener = new RewardedAdLoadCallback(activity, callback, activity);
            RewardedAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, listener);
        }
    }
}
