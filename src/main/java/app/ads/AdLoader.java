/*
 * Abstract interstitial ad with a static entry point that checks its arguments and initializes the
 * ads SDK. It then either queues an AdLoadTask on a background pool or loads on the caller's
 * thread. Subclasses supply the callback, show and mute behavior.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import adrequest.AdRequestConfig;

import adsclient.ClientSettings;

import adsinternal.AdsInitializer;
import adsinternal.InterstitialAdLoader;
import adsinternal.RemoteConfigFlags;
import adsinternal.ThreadPools;

import adsstartup.MobileAdsInitializer;

/**
 * Base class for an interstitial ad, with a static loader.
 */
abstract public class AdLoader {

    /**
     * Loads an interstitial ad, on a background thread when the remote flags allow it.
     *
     * @param context    Current Application context
     * @param adUnitId   InterstitialAd unit id
     * @param adRequest  Interstitial request instance
     * @param adCallback Callback needed to implement when loading an ad
     */
    public static void load(final Context context,
                            final String adUnitId,
                            final AdRequestConfig adRequest,
                            final AdLoadCallback adCallback) {
        // Context, unit id and request are required, but adCallback is not checked here.
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        } else if (adUnitId == null) {
            throw new NullPointerException("AdUnitId cannot be null.");
        } else if (adRequest == null) {
            throw new NullPointerException("AdRequest cannot be null.");
        }
        // Both initializers run on every call, before any flag is read.
        MobileAdsInitializer.ensureInitialized();
        AdsInitializer.init(context);

        boolean useBackground = (Boolean) RemoteConfigFlags.backgroundLoadEnabled.get();
        // Both the remote flag and the client setting must be true. Each is unboxed, so a null
        // value throws NullPointerException. Type 0 sends the task down its interstitial path.
        if (useBackground && (Boolean) ClientSettings.instance.flags.get(AdsInitializer.backgroundLoadKey)) {
            ThreadPools.background.execute(new AdLoadTask(context, adUnitId, adRequest, adCallback, 0));
            return;
        }
        // Normal load
        new InterstitialAdLoader(context, adUnitId).load(adRequest.data, adCallback);
    }

    public abstract void setCallback(ads.api.FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    public abstract void setMuted(boolean muted);
}
