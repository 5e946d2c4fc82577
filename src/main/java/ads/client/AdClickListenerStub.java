/*
 * Receives binder calls for an ad-click listener and forwards each click to the AdClickHandler
 * given at construction.
 */
package ads.client;

import android.os.Parcel;

import ads.internal.BinderStub;

public final class AdClickListenerStub extends BinderStub implements AdClickListener {

    public final AdClickHandler listener;

    public AdClickListenerStub(AdClickHandler listener) {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
        this.listener = listener;
    }

    /**
     * Only transaction code 1 is handled: it calls onAdClicked and then writes a no-exception
     * reply. Any other code returns false and leaves the reply untouched.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        listener.onAdClicked();
        reply.writeNoException();
        return true;
    }
}
