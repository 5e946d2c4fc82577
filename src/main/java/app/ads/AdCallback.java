/*
 * Receives load results for a banner built for BannerAdManager and only logs them: a load at debug
 * level, a failure at error level, with no retry and without the AdError's details.
 */
package app.ads;

import android.app.Activity;

import logging.Logger;

import ads.api.AdError;
import ads.api.AdListener;

/**
 * Banner load events of the main screen: logged under the banner manager's tag.
 */
public final class AdCallback extends AdListener {
    public final BannerAdManager manager;
    public final Activity activity;

    public AdCallback(BannerAdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        Logger.debug(BannerAdManager.tag + "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
        Logger.error(BannerAdManager.tag + "onAdFailedToLoad");
    }
}
