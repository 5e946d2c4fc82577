package debug;

import logging.Logger;

/** String and log helpers that the code calls in place of inline StringBuilder chains. */
public final class DebugLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends the flag to the message and logs it. */
    public static void appendAndLog(StringBuilder message, boolean flag) {
        Logger.debug(message.append(flag).toString());
    }
}
