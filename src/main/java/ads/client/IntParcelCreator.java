/*
 * Rebuilds an IntParcel by scanning fields until it reaches the end position taken from the
 * header. It keeps field 2 and skips every other field.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class IntParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int data = parcel.readInt();
            // The char cast keeps the low 16 bits of the field header as its id, so 0x00040002
            // selects field 2. If field 2 appears twice, the last one wins.
            if ((char) data != 0x2) {
                ParcelReader.skipField(parcel, data);
                continue;
            }
            value = ParcelReader.readInt(parcel, data);
        }
        ParcelReader.ensureEnd(parcel, end);
        return new IntParcel(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntParcel[size];
    }
}
