/*
 * Callbacks a lock or unlock operation uses to report byte progress, status messages and
 * completion of a file.
 */
package app.telvavan.actions;

import java.io.File;

public interface FileProgressListener {
    void onProgress(long transferredLength, long totalLength, String message);

    void onMessage(String message, boolean canceled, boolean cannotCancel);

    void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode);
}
