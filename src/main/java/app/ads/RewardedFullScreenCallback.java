/*
 * Logs full-screen events of a shown rewarded ad. When showing fails, it displays the same short
 * error toast used for load failures. The toast's context is the activity of the
 * RewardedAdLoadCallback that created this callback.
 */
package app.ads;

import android.widget.Toast;

import dev.soldavo.android.telvavan.R;

import app.telvavan.ui.AppToast;

import logging.Logger;

import ads.api.FullScreenContentCallback;
import ads.api.MediationAdRequest;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {
	public final RewardedAdLoadCallback loader;

	@Override
	public final void onAdDismissedFullScreenContent() {
		Logger.debug(AdsLogTag.logTag + "onAdDismissedFullScreenContent");
	}

	@Override
	public final void onAdFailedToShowFullScreenContent(MediationAdRequest adError) {
		Logger.error(AdsLogTag.logTag + "onAdFailedToShowFullScreenContent:" + adError);
		AppToast.make(loader.activity, R.string.could_not_show_rewarded_ad_error_toast, Toast.LENGTH_SHORT).show2();
	}

	@Override
	public final void onAdShowedFullScreenContent() {
		Logger.debug(AdsLogTag.logTag + "onAdShowedFullScreenContent");
	}

	public RewardedFullScreenCallback(RewardedAdLoadCallback loader) {
		super(0);
		this.loader = loader;
	}
}
