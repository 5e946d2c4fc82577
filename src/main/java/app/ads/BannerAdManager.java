/*
 * Builds a banner ad view inside a layout container and requests an ad into it. The banner is
 * sized to the screen width unless a fixed size was given at construction. loadBanner first calls
 * clear, which destroys any previous view and empties the container. It then creates a new AdView,
 * attaches the optional listener, registers test devices, sets the size and sends the request. The
 * container is looked up once and cached in adContainer, and loaded and orientation describe the
 * most recent load.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import debug.DebugLog;

import app.telvavan.ui.AppUtils;

import dev.soldavo.android.telvavan.R;

import logging.Logger;

import ads.api.AdListener;
import ads.api.AdRequestConfig;
import ads.api.AdSize;
import ads.api.AdView;

public final class BannerAdManager {

    public static final String tag;
    public final AdSize adSize;

    public boolean loaded;
    public AdView adView;
    public FrameLayout adContainer;
    public AdListener adListener;

    public int orientation;

    static {
        tag = DebugLog.tag(BannerAdManager.class, new StringBuilder(), ": ");
    }

    /**
     * Converts the screen width from pixels to density-independent units and asks for a size of
     * that width. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates
     * to 392. Any exception falls back to AdSize.defaultSize.
     */
    public static AdSize getAdSize(Activity activity) {
        AdSize size;
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            size = AdSize.forWidth(activity, (int) (((float) outMetrics.widthPixels) / outMetrics.density));
        } catch (Exception ex) {
            DebugLog.logError(new StringBuilder(), tag, "getAdSize error: ", ex);
            size = AdSize.defaultSize;
        }
        return size;
    }

    /**
     * Always resets loaded, but destroys and removes views only when both the container and a view
     * exist. Before the first load it therefore changes only the flag.
     */
    public final void clear(){
        loaded = false;
        if (adContainer != null) {
            if (adView != null) {
                Logger.info(tag + "clear");
                destroy();
                try {
                    adContainer.removeAllViews();
                } catch (Exception ex) {
                    DebugLog.logError(new StringBuilder(), tag, "clear: remove views error: ", ex);
                }
            }
        }
    }

    /**
     * adView keeps its reference after being destroyed, so a later clear still finds it and
     * empties the container again. Errors are logged and not rethrown.
     */
    public final void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
                adView.destroyDrawingCache();
            }
        } catch (Exception ex) {
            DebugLog.logError(new StringBuilder(), tag, "destroy error: ", ex);
        }
    }

    public final void loadBanner(Activity activity, String adUnitId, boolean showAds, boolean loaded) {
        clear();
        // Loads only when showAds is true and the loaded parameter is false. That parameter
        // shadows the field of the same name.
        if (showAds) {
            if (!loaded) {
                if (AppUtils.checkPlayServices(activity, false)) {
                    orientation = activity.getResources().getConfiguration().orientation;
                    Logger.info(tag + "initBanner: orientation=" + orientation);
                    if (adContainer == null) {
                        // The lookup runs only once, and later loads reuse the cached container.
                        adContainer = (FrameLayout) activity.findViewById(R.id.ad_view_layout);
                    }
                    adView = new AdView(activity);
                    adView.setAdUnitId(adUnitId);
                    if (adListener != null) {
                        adView.setAdListener(adListener);
                    }
                    // The view is attached before its size and request are set, so an exception in
                    // the try block still leaves it in the container.
                    adContainer.addView(adView);

                    try {
                        HideAdsHelper.setTestDevices();
                        // A null size from the constructor means the width-based size is
                        // recomputed on every load.
                        if (adSize == null) {
                            adView.setAdSize(getAdSize(activity));
                        } else {
                            adView.setAdSize(adSize);
                        }
                        adView.loadAd(new AdRequestConfig(new AdRequestConfig.Builder()));
                    } catch (Exception ex) {
                        DebugLog.logError(new StringBuilder(), tag, "loadBanner error: ", ex);
                    }
                    // This is reached even when the try block threw, so the field means a view was
                    // created, not that an ad arrived.
                    this.loaded = true;
                }
            }
        }
    }

    /**
     * Passing null here makes each load call getAdSize for the current screen.
     */
    public BannerAdManager(AdSize adSize) {
        this.adSize = adSize;
        loaded = false;
    }

    public final void loadDefaultBanner(Activity activity, boolean showAds) {
        String adUnitId = "YOUR_BANNER_AD_UNIT_ID";
        // Passes loaded as false, so only showAds and Play Services gate the load.
        loadBanner(activity, adUnitId, showAds, false);
    }
}
