/*
 * Holds only a log tag that DebugLog.tag builds from this class.
 */
package app.lock;

import debug.DebugLog;

public final class LogTag {

    public static final String TAG = DebugLog.tag(LogTag.class, new StringBuilder(), ": ");
}
