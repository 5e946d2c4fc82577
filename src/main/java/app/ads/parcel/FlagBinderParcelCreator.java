package app.ads.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class FlagBinderParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int readHeader = ParcelReader.readHeader(parcel);
        IBinder readBinder = null;
        boolean readBoolean = false;
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            char c = (char) readInt;
            if (c != '\u0001') {
                if (c != '\u0002') {
                    ParcelReader.skipUnknownField(parcel, readInt);
                } else {
                    readBinder = ParcelReader.readBinder(parcel, readInt);
                }
            } else {
                readBoolean = ParcelReader.readBoolean(parcel, readInt);
            }
        }
        ParcelReader.finishHeader(parcel, readHeader);
        return new FlagBinderParcel(readBoolean, readBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagBinderParcel[size];
    }
}
