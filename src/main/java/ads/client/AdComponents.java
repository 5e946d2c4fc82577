/*
 * Creates one shared instance at class load that builds a session helper, a time helper and a
 * network helper once. Callers reach the same three helpers through AdComponents.instance.
 */
package ads.client;

import ads.internal.NetworkHelper;
import ads.internal.SessionHelper;
import ads.internal.TimeHelper;

/**
 * Provides access to SDK components that power ads.
 */
public final class AdComponents {

    public static final AdComponents instance = new AdComponents();
    public final SessionHelper sessionHelper;
    public final TimeHelper timeHelper;
    public final NetworkHelper networkHelper;

    public AdComponents() {
        this.sessionHelper = new SessionHelper();
        this.timeHelper = new TimeHelper();
        this.networkHelper =  new NetworkHelper();
    }
}
