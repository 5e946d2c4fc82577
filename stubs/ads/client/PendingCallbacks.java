// Stand-in for the ads SDK (not here): the SDK-wide holder of the request
// configuration. The stand-in has no initializer.
package ads.client;

import ads.api.TestDeviceConfiguration;

public final class PendingCallbacks {
    private static final PendingCallbacks instance = new PendingCallbacks();

    public final Object lock = new Object();
    public TestDeviceConfiguration requestConfiguration;
    public Object initializer;

    public static PendingCallbacks getInstance() {
        return instance;
    }
}
