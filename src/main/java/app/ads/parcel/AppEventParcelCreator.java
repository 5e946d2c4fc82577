/*
 * Rebuilds an AppEventParcel from a parcel by reading tagged fields until it reaches the position
 * returned by readHeader. It then passes the flag and the two binders to the constructor.
 */
package app.ads.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class AppEventParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int readHeader = ParcelReader.readHeader(parcel);
        IBinder iBinder = null;
        IBinder iBinder2 = null;
        boolean z = false;
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // The char cast keeps the low 16 bits of each field header as the field id. Ids other
            // than 1, 2 and 3 are skipped, so field order does not matter and extra fields are
            // tolerated. Absent fields keep false and null.
            char c = (char) readInt;
            if (c != 1) {
                if (c != 2) {
                    if (c != 3) {
                        ParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        iBinder2 = ParcelReader.readBinder(parcel, readInt);
                    }
                } else {
                    iBinder = ParcelReader.readBinder(parcel, readInt);
                }
            } else {
                z = ParcelReader.readBoolean(parcel, readInt);
            }
        }
        ParcelReader.finishHeader(parcel, readHeader);
        return new AppEventParcel(z, iBinder, iBinder2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AppEventParcel[size];
    }
}
