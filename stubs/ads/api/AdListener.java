// Stand-in for the ads SDK (not here): a banner's load events.
package ads.api;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
