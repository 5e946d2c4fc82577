/*
 * Declares the binder interface through which ad objects are created remotely. Every method takes
 * a RemoteObject, and most also take an ad unit id, an ad size or an AdapterCreator.
 */
package ads.client;

import android.os.IInterface;

import ads.internal.AdInspector;
import ads.internal.AdLoaderBuilder;
import ads.internal.AdapterCreator;
import ads.internal.VersionHandle;
import ads.internal.VersionInfoHandle;
import ads.remote.RemoteObject;

public interface ClientService extends IInterface {

    AdLoaderBuilder createAdLoaderBuilder(RemoteObject remote, AdapterCreator adapterCreator);

    /**
     * createAdLoader, createInterstitialAd and createAdManager share the same parameters and
     * return type, so a caller picks the kind of ad by the method it calls. createSearchBannerAd
     * returns the same type but takes no AdapterCreator.
     */
    AdManager createAdLoader(RemoteObject remote, AdSizeParcel adSize, String adUnitId, AdapterCreator adapterCreator);

    AdManager createInterstitialAd(RemoteObject remote, AdSizeParcel adSize, String adUnitId, AdapterCreator adapterCreator);

    AdManager createAdManager(RemoteObject remote, AdSizeParcel adSize, String adUnitId, AdapterCreator adapterCreator);

    AdManager createSearchBannerAd(RemoteObject remote, AdSizeParcel adSize, String adUnitId);

    AdInfo getAdInfo(RemoteObject remote, AdapterCreator adapterCreator);

    VideoControllerHandle getVideoController(RemoteObject remote);

    AdOverlay createAdOverlay(RemoteObject remote, String adUnitId, AdapterCreator adapterCreator);

    AdInspector createAdInspector(RemoteObject remote, String adUnitId, AdapterCreator adapterCreator);

    /**
     * getVersionInfo is the only method here that takes a second RemoteObject, passed as app.
     */
    VersionInfoHandle getVersionInfo(RemoteObject remote, RemoteObject app);

    VersionHandle getVersion(RemoteObject remote);

}
