package androidx.fragment.app;

import logging.Logger;

/** Outlined error log of the app: tag, message and exception. */
public final class d0_2 {

    public static void c(StringBuilder builder, String tag, String message, Throwable e) {
        Logger.error(builder.append(tag).append(message).append(e).toString());
    }
}
