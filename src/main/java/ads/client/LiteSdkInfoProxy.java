/*
 * Client-side binder proxy for LiteSdkInfo, returned by LiteSdkInfoStub.asInterface when the
 * binder has no matching local interface.
 */
package ads.client;

import android.os.IBinder;

import ads.internal.BinderProxyBase;

public final class LiteSdkInfoProxy extends BinderProxyBase implements LiteSdkInfo {

    public LiteSdkInfoProxy(IBinder remotePackage) {
        super(remotePackage, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }
}
