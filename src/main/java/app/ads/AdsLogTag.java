package app.ads;

public final class AdsLogTag {
    /**
     * Log prefix shared by the rewarded-ad callbacks.
     */
    public static final String logTag =
            androidx.activity.e_2.e(AdsLogTag.class, new StringBuilder(), ": ");

    public interface Marker {
    }
}
