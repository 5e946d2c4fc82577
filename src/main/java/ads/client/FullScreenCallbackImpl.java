package ads.client;

/**
 * Holds the target for FullScreenCallbackStub; with null, every event is ignored.
 */
public final class FullScreenCallbackImpl extends FullScreenCallbackStub {

    public final androidx.activity.result.c callback;

    public FullScreenCallbackImpl(androidx.activity.result.c callback) {
        this.callback = callback;
    }
}
