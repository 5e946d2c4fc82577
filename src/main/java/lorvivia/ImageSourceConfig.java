package lorvivia;

import a5.z_2;

import android.content.ContentResolver;

import lorvivia.b_2;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.List;

/**
 * Keeps the parser list passed in by reference, so later changes to that list are seen here.
 */
public final class ImageSourceConfig {
    public final d2.b_2 bitmapPool;
    public final b_2 arrayPool;
    public final ContentResolver contentResolver;
    public final List<ImageHeaderParser> parsers;

    static {
        new z_2();
    }

    public ImageSourceConfig(List<ImageHeaderParser> list, b_2 arrayPool, d2.b_2 bitmapPool, ContentResolver resolver) {
        this.arrayPool = arrayPool;
        this.bitmapPool = bitmapPool;
        this.contentResolver = resolver;
        this.parsers = list;
    }
}
