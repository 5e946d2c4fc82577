/*
 * Client-side binder proxy for VideoLifecycleCallbacks, created by VideoControllerStub when a
 * registered callbacks binder has no local implementation.
 */
package ads.client;

import android.os.IBinder;

import ads.internal.BinderProxyBase;

public final class VideoLifecycleCallbacksProxy extends BinderProxyBase implements VideoLifecycleCallbacks {

    public VideoLifecycleCallbacksProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }
}
