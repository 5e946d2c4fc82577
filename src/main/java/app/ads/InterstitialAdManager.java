/*
 * Requests one interstitial ad at a time and keeps the loaded ad in interstitialAd.
 * loadInterstitial starts a request only when no ad is held, none is in flight, ads are enabled
 * and the Play Services check passes. The loading flag is raised before the request and lowered by
 * either load callback. InterstitialFullScreenCallback clears interstitialAd after a dismissal or
 * a failed show, which lets the next call request again.
 */
package app.ads;

import android.app.Activity;

import app.telvavan.ui.AppUtils;

import debug.DebugLog;
import logging.Logger;

import ads.api.AdError;
import ads.api.AdRequestConfig;

public final class InterstitialAdManager {

	public static final String tag;
	public final Activity activity;

	public AdLoader interstitialAd;
	public boolean enabled;
	public boolean loading;

	static {
		tag = DebugLog.tag(InterstitialAdManager.class, new StringBuilder(), ": ");
	}

	public final void loadInterstitial() {
		if (interstitialAd == null) {
			if (!loading) {
				if (enabled) {
					if (AppUtils.checkPlayServices(activity, false)) {
						// The flag is set before the request, so repeated calls during loading
						// return early.
						loading = true;
						try {
							HideAdsHelper.setTestDevices();
							final Activity activity1 = activity;
							String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
							AdRequestConfig adRequest 
								= new AdRequestConfig(new AdRequestConfig.Builder());
							final InterstitialAdManager manager = this;
							AdLoadCallback callback = new AdLoadCallback() {
								@Override
								public final void onAdLoaded(Object ad) {
									AdLoader ad2 = (AdLoader) ad;
									manager.loading = false;
									manager.interstitialAd = ad2;
									Logger.debug(tag + "onAdLoaded");
								}

								@Override
								public final void onAdFailedToLoad(AdError error) {
									manager.loading = false;
									Logger.error(tag + "onAdFailedToLoad: " + error.message);
									manager.interstitialAd = null;
								}
							};
							AdLoader.load(activity1, adUnitId, adRequest, callback);
						} catch (SecurityException ex) {
							// Clearing the flag lets a later call retry.
							loading = false;
						}
					}
				}
			}
		}
	}

	public InterstitialAdManager(Activity activity, boolean enabled) {
		this.activity = activity;
		this.enabled = enabled;
		loading = false;
	}

	public interface Callback {
	}
}
