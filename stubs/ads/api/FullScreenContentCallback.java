// Stand-in for the ads SDK (not here): its full-screen content callback and its ad
// load callback, merged in one class. Every event is a no-op to override.
package ads.api;

public abstract class FullScreenContentCallback {
    public FullScreenContentCallback(int kind) {
    }

    /** The full-screen ad was dismissed. */
    public void onAdDismissedFullScreenContent() {
    }

    /** The full-screen ad failed to show. */
    public void onAdFailedToShowFullScreenContent(MediationAdRequest adError) {
    }

    /** The full-screen ad was shown. */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
