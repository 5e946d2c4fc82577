// Stand-in for the ads SDK (not here): initialization, which has nothing to set up.
package ads.init;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, InitCompleteListener listener) {
        listener.onComplete();
    }
}
