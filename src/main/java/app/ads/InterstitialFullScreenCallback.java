/*
 * Reacts to full-screen events of a shown interstitial. Both dismissal and a failed show clear the
 * manager's stored ad so that a new one can be loaded. Dismissal also sets interstitialDismissed
 * on an object reached through the ShowAdCallback's owner chain, and that cast always holds
 * because the constructor only accepts a ShowAdCallback.
 */
package app.ads;

import dev.soldavo.android.telvavan.ui.ShowAdCallback;

import logging.Logger;

import ads.api.FullScreenContentCallback;
import ads.api.MediationAdRequest;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
	public final InterstitialAdManager manager;
	public final InterstitialAdManager.Callback callback;

	@Override
	public final void onAdDismissedFullScreenContent() {
		Logger.debug(InterstitialAdManager.tag + "onAdDismissedFullScreenContent");
		manager.interstitialAd = null;
		((ShowAdCallback) callback).owner.host.owner2.owner1.owner.interstitialDismissed = true;
	}

	@Override
	public final void onAdFailedToShowFullScreenContent(MediationAdRequest adError) {
		Logger.error(InterstitialAdManager.tag + "onAdFailedToShowFullScreenContent");
		manager.interstitialAd = null;
	}

	@Override
	public final void onAdShowedFullScreenContent() {
		Logger.debug(InterstitialAdManager.tag + "onAdShowedFullScreenContent");
	}

	public InterstitialFullScreenCallback(InterstitialAdManager manager2, ShowAdCallback showCallback) {
		super(0);
		manager = manager2;
		callback = showCallback;
	}
}
