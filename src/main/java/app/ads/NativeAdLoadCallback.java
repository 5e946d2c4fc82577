/*
 * Carries the native ad manager, the main activity and the view holder for one loadNativeAd call.
 * It is registered with the loader builder as the listener for loaded native ads.
 */
package app.ads;

import android.app.Activity;

import dev.soldavo.android.telvavan.ui.MainActivity;

import ads.nativeads.NativeAdLoaderConfig;

public final class NativeAdLoadCallback implements NativeAdLoaderConfig.OnNativeAdLoadedListener {
	public final Activity activity;
	public final NativeAdManager.NativeAdViewHolder holder;
	public final NativeAdManager manager;


	public NativeAdLoadCallback(final NativeAdManager manager2, final MainActivity activity2, NativeAdManager.NativeAdViewHolder aAdHolder) {
		super();
		manager = manager2;
		activity = activity2;
		holder = aAdHolder;
	}
}
