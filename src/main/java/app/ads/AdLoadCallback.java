package app.ads2;

/**
 * Callback passed to {@link AdLoader#load}.
 */
public abstract class AdLoadCallback extends androidx.activity.result.c {

    public AdLoadCallback() {
        super(0);
    }
}
