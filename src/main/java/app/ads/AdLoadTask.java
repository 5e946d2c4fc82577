/*
 * Runnable that loads a full-screen ad with the values captured at construction, so the load can
 * be handed to an executor such as AdLoader's background pool. Type 0 goes through
 * InterstitialAdLoader, and any other type builds a RewardedAdLoader and calls its service
 * directly. IllegalStateException and RemoteException are caught and reported, not thrown to the
 * executing thread.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import adrequest.AdRequestConfig;

import adsclient.AdRequestData;
import adsclient.RequestConverter;

import adsinternal.AdLogger;
import adsinternal.CrashReporter;
import adsinternal.InterstitialAdLoader;
import adsinternal.RewardedAdLoader;
import adsinternal.RewardedAdService;
import adsinternal.RewardedLoadListener;

/**
 * Loads an interstitial (type 0) or a rewarded ad (any other type) when run.
 */
public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequestConfig adRequest;
    public final ads.api.FullScreenContentCallback callback;
    public final int type;

    public AdLoadTask(Context context, String adUnitId, AdRequestConfig adRequest, ads.api.FullScreenContentCallback callback, int type) {
        this.type = type;
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: // Interstitial
            {
                // The cast assumes the stored callback is an AdLoadCallback; any other
                // FullScreenContentCallback throws ClassCastException here, outside the try.
                final AdLoadCallback iCallback = (AdLoadCallback) callback;
                try {
                    InterstitialAdLoader interstitialAd = new InterstitialAdLoader(context, adUnitId);
                    interstitialAd.load(adRequest.data, iCallback);
                } catch (IllegalStateException e) {
                    CrashReporter.getInstance(context).report("InterstitialAd.load", e);
                }
            }
            break;
            default: // Reward
            {
                final AdLoadCallback rCallback = (AdLoadCallback) callback;
                try {
                    RewardedAdLoader mRewardedAd = new RewardedAdLoader(context, adUnitId);
                    AdRequestData adConfig = adRequest.data;
                    try {
                        RewardedAdService iRewardedAd = mRewardedAd.service;
                        // With no service the load is skipped silently, and the callback is never
                        // called.
                        if (iRewardedAd != null) {
                            iRewardedAd.loadAd(RequestConverter.convert(mRewardedAd.context, adConfig), new RewardedLoadListener(rCallback, mRewardedAd));
                        }
                    } catch (RemoteException e) {
                        // A RemoteException is only logged, unlike the IllegalStateException
                        // below, which goes to CrashReporter under the label RewardedAd.load.
                        AdLogger.logException(e);
                    }
                } catch (IllegalStateException e) {
                    CrashReporter.getInstance(context).report("RewardedAd.load", e);
                }
            }
            break;
        }
    }
}
