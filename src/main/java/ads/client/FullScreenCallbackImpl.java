/*
 * Supplies the FullScreenContentCallback that FullScreenCallbackStub reads when it dispatches. The
 * callback may be null, and the stub allows for that.
 */
package ads.client;

public final class FullScreenCallbackImpl extends FullScreenCallbackStub {

    public final ads.api.FullScreenContentCallback callback;

    public FullScreenCallbackImpl(ads.api.FullScreenContentCallback callback) {
        this.callback = callback;
    }
}
