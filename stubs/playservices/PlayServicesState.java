// Stand-in for Google Play services' shared state flag (Play services are not here).
package playservices;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesState {
    public static final AtomicBoolean flag = new AtomicBoolean();
}
