// Stand-in for the ads SDK (not here): carries the app's reward listener to the ad.
package wrappers;

import ads.api.RewardListener;

public final class RewardListenerWrapper {
    public final RewardListener listener;

    public RewardListenerWrapper(RewardListener listener) {
        this.listener = listener;
    }
}
