/*
 * Stateless static helpers that build strings and log them through Logger. The methods that take a
 * builder append to the caller's builder, so it holds the appended text afterwards.
 */
package debug;

import logging.Logger;

/** String and log helpers that the code calls in place of inline StringBuilder chains. */
public final class DebugLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** A log tag: the builder's text, the class's simple name, then the suffix. */
    public static String tag(Class<?> cls, StringBuilder builder, String suffix) {
        // Example: builder "[", class LockActivity and suffix "] " give "[LockActivity] ".
        return builder.append(cls.getSimpleName()).append(suffix).toString();
    }

    /** Appends the flag to the message and logs it. */
    public static void appendAndLog(StringBuilder message, boolean flag) {
        // The flag is appended as true or false, then the text is logged at debug level.
        Logger.debug(message.append(flag).toString());
    }

    /** Logs an error: tag, message and exception. */
    public static void logError(StringBuilder builder, String tag, String message, Throwable e) {
        Logger.error(builder.append(tag).append(message).append(e).toString());
    }
}
