/*
 * Thin static wrapper over android.util.Log that fixes the tag, so callers build any prefix into
 * the message itself.
 */
package logging;

import android.util.Log;

/** The app's logger: every level goes to logcat under one tag. */
public final class Logger {
    private static final String TAG = "telvavan";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * log and info use the same level; both go to Log.i.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
