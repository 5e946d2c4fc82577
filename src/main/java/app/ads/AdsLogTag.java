/*
 * Holds a shared DebugLog tag and an empty Marker interface.
 */
package app.ads;

import debug.DebugLog;

public final class AdsLogTag {
    public static final String logTag =
            DebugLog.tag(AdsLogTag.class, new StringBuilder(), ": ");

    public interface Marker {
    }
}
