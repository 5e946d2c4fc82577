/*
 * Serves LiteSdkInfo over binder. asInterface turns a binder into a LiteSdkInfo for callers.
 * dispatchTransaction answers incoming requests by calling the subclass's getLiteSdkVersion and
 * getAdapterCreator.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import ads.internal.AdapterCreator;
import ads.internal.BinderStub;
import ads.internal.ParcelHelper;

public abstract class LiteSdkInfoStub extends BinderStub
    implements LiteSdkInfo {

    public LiteSdkInfoStub() {
        super("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    /**
     * Returns null for a null binder. Returns the local object when queryLocalInterface finds a
     * LiteSdkInfo under the descriptor, and otherwise wraps the binder in a LiteSdkInfoProxy.
     */
    public static LiteSdkInfo asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        } else {
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
            if(iInterface instanceof LiteSdkInfo) {
                return (LiteSdkInfo)iInterface;
            } else {
                return new LiteSdkInfoProxy(binder);
            }
        }
    }

    /**
     * Code 1 replies with the version parcel and code 2 with the adapter creator's binder. In both
     * cases writeNoException is written before the payload. Any other code returns false.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel dataIn, Parcel dataOut) {
        switch(code) {
            case 1:
                LiteSdkVersionParcel liteSdkVersion = this.getLiteSdkVersion();
                dataOut.writeNoException();
                ParcelHelper.writeParcelable(dataOut, liteSdkVersion);
                break;
            case 2:
                AdapterCreator adapterCreator = this.getAdapterCreator();
                dataOut.writeNoException();
                ParcelHelper.writeStrongInterface(dataOut, adapterCreator);
                break;
            default:
                return false;
        }
        return true;
    }
}
