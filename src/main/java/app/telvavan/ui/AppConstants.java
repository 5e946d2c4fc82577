/*
 * Holds app-wide constants: content URIs for the files and preference tables, and a session
 * timeout.
 */
package app.telvavan.ui;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

public final class AppConstants {
    public static final Uri FILES_URI = Uri.parse("content://dev.example.android.telvavan.provider/files");
    public static final Uri PREFERENCE_URI = Uri.parse("content://dev.example.android.telvavan.provider/preference");
    /**
     * Three minutes, which is 180000 ms.
     */
    public static final long SESSION_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(3L);
}
