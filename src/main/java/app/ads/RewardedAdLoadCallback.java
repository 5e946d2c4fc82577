/*
 * Handles the result of a rewarded ad request started from the settings screen. On success it
 * dismisses that screen's progress indicator, attaches a RewardedFullScreenCallback, and shows the
 * ad with the reward listener wrapped. On failure it dismisses the progress indicator and shows a
 * short error toast. Both handlers cast settingsActivity back to SettingsActivity, and the
 * constructor's parameter type guarantees that cast succeeds.
 */
package app.ads;

import android.app.Activity;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.SettingsActivity;

import app.telvavan.ui.AppToast;

import wrappers.RewardListenerWrapper;

import ads.rewarded.RewardedAd;

import logging.Logger;

import ads.api.AdError;
import ads.api.RewardListener;

public final class RewardedAdLoadCallback extends AdLoadCallback {
	public final AdsLogTag.Marker settingsActivity;
	public final Activity activity;
	public final RewardListener rewardListener;

	@Override
	public final void onAdLoaded(Object ad) {
		RewardedAd rewardedAd = (RewardedAd) ad;
		((SettingsActivity) settingsActivity).progressHelper.dismissProgress();
		rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(this));
		rewardedAd.show(activity, new RewardListenerWrapper(rewardListener));
	}

	@Override
	public final void onAdFailedToLoad(AdError adError) {
		Logger.error(AdsLogTag.logTag + "onAdFailedToLoad");
		((SettingsActivity) settingsActivity).progressHelper.dismissProgress();
		AppToast.make(activity, R.string.could_not_show_rewarded_ad_error_toast, Toast.LENGTH_SHORT).show2();
	}

	public RewardedAdLoadCallback(SettingsActivity activity, RewardListener listener, SettingsActivity marker) {
		super();
		settingsActivity = marker;
		this.activity = activity;
		rewardListener = listener;
	}
}
