package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntPairParcelCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new IntPairParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        int first = 0;
        int second = 0;
        while (parcel.dataPosition() < end) {
            int data = parcel.readInt();
            switch ((char) data) {
                case '\u0001':
                    first = ParcelReader.readInt(parcel, data);
                    break;
                case '\u0002':
                    second = ParcelReader.readInt(parcel, data);
                    break;
                default:
                    ParcelReader.skipField(parcel, data);
            }
        }
        ParcelReader.ensureEnd(parcel, end);
        return new IntPairParcel(first, second);
    }
}
