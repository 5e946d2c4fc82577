// Stand-in for Google Play services' availability check, which is not here: Play services are
// reported available.
package playservices;

import android.content.Context;

public final class AvailabilityChecker {
    public static final AvailabilityChecker instance = new AvailabilityChecker();
    public static final int versionCode = 0;

    /** Returns 0 (success): the stand-in has no Play services to be missing or out of date. */
    public static int check(Context context, int minVersionCode) {
        return 0;
    }
}
