/*
 * Builds an audio file's thumbnail at the given size through the platform, with no cancellation
 * signal; failures surface as IOException.
 */
package app.filelock;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Size;

import java.io.File;
import java.io.IOException;

public final class ThumbnailHelper {

    public static Bitmap createAudioThumbnail(File file, Size size) throws IOException {
        return ThumbnailUtils.createAudioThumbnail(file, size, null);
    }
}
