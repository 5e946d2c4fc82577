/*
 * Decodes incoming full-screen callback transactions and relays them to the
 * FullScreenContentCallback held by a FullScreenCallbackImpl. The stub reaches that callback by
 * casting itself to FullScreenCallbackImpl, so any other subclass fails with ClassCastException on
 * codes 1 to 3.
 */
package ads.client;

import android.os.Parcel;

import ads.internal.BinderStub;
import ads.internal.ParcelHelper;

public abstract class FullScreenCallbackStub extends BinderStub
    implements FullScreenCallback {

    public FullScreenCallbackStub() {
        super("com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
    }

    /**
     * Code 1 reads an AdErrorParcel and reports a failure to show, code 2 reports that the ad was
     * shown, and code 3 reports that it was dismissed. Codes 4 and 5 are acknowledged without any
     * action. Any other code returns false and writes no reply.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel dataIn, Parcel dataOut) {
        switch(code) {
            case 1: {
                AdErrorParcel adError = (AdErrorParcel) ParcelHelper.createParcelable(dataIn, AdErrorParcel.CREATOR);
                ParcelHelper.enforceNoDataAvail(dataIn);
                ads.api.FullScreenContentCallback callback = ((FullScreenCallbackImpl) this).callback;
                // With a null callback, codes 1 to 3 do nothing but still reply with success.
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(adError.toAdError());
                }
                break;
            }
            case 2: {
                ads.api.FullScreenContentCallback callback = ((FullScreenCallbackImpl) this).callback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                break;
            }
            case 3: {
                ads.api.FullScreenContentCallback callback = ((FullScreenCallbackImpl) this).callback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
                break;
            }
            case 4:
            case 5:
                break;
            default:
                return false;
        }
        dataOut.writeNoException();
        return true;
    }
}
