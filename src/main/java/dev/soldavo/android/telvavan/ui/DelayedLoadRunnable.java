/*
 * Shows an interstitial ad when the activity's ad manager is enabled and already holds one, and
 * otherwise asks the manager to load one. It reaches the activity through the list loader task
 * that owns it.
 */
package dev.soldavo.android.telvavan.ui;

import app.ads.InterstitialAdManager;
import app.ads.InterstitialFullScreenCallback;

import app.ads.AdLoader;

public final class DelayedLoadRunnable implements Runnable {

    public final MainActivity.ListLoader.LoadJob.ListLoaderTask host;

    public DelayedLoadRunnable(MainActivity.ListLoader.LoadJob.ListLoaderTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        final MainActivity activity = host.owner.loader.activity;
        InterstitialAdManager adManager = activity.adManager;
        // This empty anonymous implementation serves only as the inner callback wrapped by
        // InterstitialFullScreenCallback.
        InterstitialAdManager.Callback callback = new InterstitialAdManager.Callback() {
        };
        if (adManager.enabled) {
            AdLoader ad = adManager.ad;
            if (ad == null) {
                // No ad is held yet, so this run only requests a load and nothing is shown.
                adManager.load();
            } else {
                ad.setCallback(new InterstitialFullScreenCallback(adManager, callback));
                adManager.ad.show(adManager.activity);
            }
        }
    }
}
