// Stand-in for the ads SDK (not here): its full-screen content callback and its ad
// load callback, merged under the name the code uses. Every event is a no-op to override.
package androidx.activity.result;

import ads.api.AdError;
import ads.api.MediationAdRequest;

public abstract class c {
    public c(int kind) {
    }

    /** The full-screen ad was dismissed. */
    public void e() {
    }

    /** The full-screen ad failed to show. */
    public void g(MediationAdRequest adError) {
    }

    /** The full-screen ad was shown. */
    public void i() {
    }

    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
