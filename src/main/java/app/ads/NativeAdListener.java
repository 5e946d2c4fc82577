/*
 * Handles native ad load failures. It clears the manager's loading flag so that loadNativeAd can
 * start again, and logs the error's domain, code and message.
 */
package app.ads;

import logging.Logger;

import ads.api.AdError;
import ads.api.AdListener;

public final class NativeAdListener extends AdListener {
	public final NativeAdManager manager;

	@Override
	public final void onAdFailedToLoad(AdError error) {
		manager.loading = false;
		Logger.error(NativeAdManager.tag + "onAdFailedToLoad: domain: " + error.domain
				+ ", code: " + error.code
				+ ", message: " + error.message);
	}

	public NativeAdListener(NativeAdManager manager2) {
		super();
		manager = manager2;
	}
}
