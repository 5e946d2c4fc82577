package app.ads;

import dev.soldavo.android.telvavan.R;

import app.telvavan.ui.AppToast;

import logging.Logger;

import ads.api.MediationAdRequest;

public final class RewardedFullScreenCallback extends androidx.activity.result.c {
	public final RewardedAdLoadCallback loader;

	@Override
	public final void e() {
		Logger.debug(AdsLogTag.logTag + "onAdDismissedFullScreenContent");
	}

	@Override
	public final void g(MediationAdRequest adError) {
		// adError is joined through its toString(), so null prints as "null".
		Logger.error(AdsLogTag.logTag + "onAdFailedToShowFullScreenContent:" + adError);
		// A failure to show gets a toast, while dismissal only logs.
		AppToast.make(loader.activity, R.string.could_not_show_rewarded_ad_error_toast, 0).show2();
	}

	@Override
	public final void i() {
		Logger.debug(AdsLogTag.logTag + "onAdShowedFullScreenContent");
	}

	public RewardedFullScreenCallback(RewardedAdLoadCallback loader) {
		super(0);
		this.loader = loader;
	}
}
