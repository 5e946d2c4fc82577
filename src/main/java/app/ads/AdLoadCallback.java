/*
 * Abstract ad callback whose constructor always passes 0 to its FullScreenContentCallback
 * superclass.
 */
package app.ads;

/**
 * Callback passed to {@link AdLoader#load}.
 */
public abstract class AdLoadCallback extends ads.api.FullScreenContentCallback {

    public AdLoadCallback() {
        super(0);
    }
}
