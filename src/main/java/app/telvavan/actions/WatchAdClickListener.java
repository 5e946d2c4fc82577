package app.telvavan.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.SettingsActivity;

import ads.client.c3_2;
import ads.client.v1_2;

import app.ads.HideAdsHelper;
import app.ads.RewardAdLoadHandler;
import app.telvavan.ui.AppUtils;
import app.telvavan.ui.ProgressHelper;

import z2.m;

import f1.c;

import v3.f5;
import v3.g5;
import v3.l5;
import v3.p5;
import v3.x4_2;

import java.util.concurrent.TimeUnit;

/**
 * Loads a rewarded ad. On a reward, it switches showing ads off and records an expiration time.
 */
public final class WatchAdClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int hours;

    public WatchAdClickListener(SettingsActivity activity, int hours) {
        this.activity = activity;
        this.hours = hours;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        m callback = new m() {
            @Override
            public final void b(c reward) {
                activity.adRewarded = true;

                // adjust reward hours, and saved_time
                if (hours != reward.b()) {
                    activity.preferences.p("hide_ads_hours_by_watch_ad", Integer.toString(reward.b()));
                }
                Context context = activity.activityContext;
                // Both the message and the expiration time use the hours field passed to the
                // constructor.
                Toast.makeText(context, String.format(context.getString(R.string.congratulation_earned_reward_ad_to_hide_ads_within_ps_hours), hours),
                        Toast.LENGTH_LONG).show();

                activity.showAdsSwitch.setChecked(false);
                activity.preferences.q(false);
                // Example: 2 hours gives now + 7,200,000 ms.
                long hideAdsExpTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours);
                activity.preferences.p("hide_ads_expiration_time", Long.toString(hideAdsExpTime));
            }
        };

        // Nothing is loaded, and no progress is shown, when this check fails.
        if (AppUtils.checkPlayServices(activity, true)) {
            ProgressHelper loadingHelper = activity.loadingHelper;
            loadingHelper.showProgress(loadingHelper.context.getString(R.string.loading_ad), false, null);
            HideAdsHelper.init();
            z2.e_2 adRequest = new z2.e_2(new z2.e_2.a_2());
            RewardAdLoadHandler listener = new RewardAdLoadHandler(activity, callback, activity);
            p3.b_2.a();
            v3.x_2.a(activity);
            // Load in the background when enabled, otherwise on the UI thread
            if ((Boolean) v3.d0_2.j.c()) {
                v3.n_2 flag = v3.x_2.l;
                if ((Boolean) e3.q_2.d.c.a(flag)) {
                    // The background path returns here, so the UI-thread load below is skipped.
                    l5.b.execute(new g3.c(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, listener, 1));
                    return;
                }
            }
            p5.b("Loading on UI thread");
            f5 loader = new f5(activity, "ca-app-pub-0000000000000000/0000000000");
            v1_2 requestParcel = adRequest.a;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                x4_2 service = loader.a;
                // The request is sent only when the loader holds a service.
                if (service != null) {
                    service.S(c3_2.a(loader.b, requestParcel), new g5(listener, loader));
                }
            } catch (RemoteException e) {
                // Caught here so the click handler does not throw.
                p5.g(e);
            }
        }
    }
}
