// Stand-in for the ads SDK (not here): a banner size in dp.
package ads.api;

import android.content.Context;

public final class AdSize {
    public static final AdSize defaultSize = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as the given width in dp, at the standard banner height. */
    public static AdSize forWidth(Context context, int width) {
        return new AdSize(width, defaultSize.height);
    }
}
