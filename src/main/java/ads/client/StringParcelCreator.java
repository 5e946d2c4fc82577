/*
 * Rebuilds a StringParcel by scanning fields up to the end position taken from the header. It
 * keeps field 15 and skips all others.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class StringParcelCreator implements Parcelable.Creator {
    
    @Override
    public final Object[] newArray(int size) {
        return new StringParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        String msg = null;
        while (parcel.dataPosition() < end) {
            int data = parcel.readInt();
            // The char cast keeps the low 16 bits of the field header as its id, so 0x000A000F
            // selects field 15 (0xf). A repeated field 15 overwrites the earlier one.
            if ((char) data != 0xf) {
                ParcelReader.skipField(parcel, data);
                continue;
            }
            msg = ParcelReader.createString(parcel, data);
        }
        ParcelReader.ensureEnd(parcel, end);
        return new StringParcel(msg);
    }
}
