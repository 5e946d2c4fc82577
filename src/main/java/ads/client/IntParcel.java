/*
 * Wraps one int that is written to a parcel as field 2, the only field IntParcelCreator keeps when
 * it reads the parcel back.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelWriter;
import safeparcel.BaseParcelable;

public final class IntParcel extends BaseParcelable {
    public IntParcel(int num) {
        this.value = num;
    }

    /**
     * A parcel without field 2 reads back with value 0.
     */
    public static final Parcelable.Creator<IntParcel> CREATOR = new IntParcelCreator();
    public final int value;

    @Override
    public final void writeToParcel(Parcel parcel, int flag) {
        int start = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeInt(parcel, 2, this.value);
        ParcelWriter.finishHeader(parcel, start);
    }
}
