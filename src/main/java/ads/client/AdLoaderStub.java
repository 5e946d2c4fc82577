/*
 * Dispatches incoming Binder transactions for the ad loader interface by code. Codes 1 and 5
 * unmarshal an AdLoaderParcel, finish reading and call loadAd on this object cast to AdLoaderImpl.
 * Codes 2, 3 and 4 answer with fixed replies, and any other code returns false.
 */
package ads.client;

import android.os.Parcel;

import internal.BinderStub;
import internal.ParcelCompat;

public abstract class AdLoaderStub extends BinderStub implements AdLoaderListener {
    public AdLoaderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        // Each handled branch writes writeNoException before any reply value, which is the order a
        // Binder caller reads them in.
        if (code != 1) {
            if (code == 2) {
                reply.writeNoException();
                reply.writeString(null);
                return true;
            }
            if (code == 3) {
                reply.writeNoException();
                ClassLoader classLoader = ParcelCompat.classLoader;
                reply.writeInt(0);
                return true;
            }
            if (code == 4) {
                reply.writeNoException();
                reply.writeString(null);
                return true;
            }
            if (code != 5) {
                return false;
            }
            AdLoaderParcel adLoaderParcel = (AdLoaderParcel) ParcelCompat.readParcelable(data, AdLoaderParcel.CREATOR);
            // Code 5 carries an extra int after the parcel; it is read and dropped so the payload
            // is consumed before finishReading.
            data.readInt();
            ParcelCompat.finishReading(data);
            ((AdLoaderImpl) this).loadAd();
        } else {
            AdLoaderParcel adLoaderParcel2 = (AdLoaderParcel) ParcelCompat.readParcelable(data, AdLoaderParcel.CREATOR);
            ParcelCompat.finishReading(data);
            ((AdLoaderImpl) this).loadAd();
        }
        reply.writeNoException();
        return true;
    }
}
