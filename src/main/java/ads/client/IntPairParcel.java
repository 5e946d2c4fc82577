/*
 * Carries two ints across a parcel, written as fields 1 and 2. IntPairParcelCreator reads them
 * back, so these field numbers must match the ones it switches on.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelWriter;
import safeparcel.BaseParcelable;

public final class IntPairParcel extends BaseParcelable {
    
    // Always throws.
    public IntPairParcel() {
        throw null;
    }

    /**
     * Stores first and second exactly as given, with no range check.
     */
    public IntPairParcel(int firstInt, int secondInt) {
        this.first = firstInt;
        this.second = secondInt;
    }

    /**
     * Rebuilds instances from a parcel; a field missing from the parcel comes back as 0.
     */
    public static final Parcelable.Creator<IntPairParcel> CREATOR = new IntPairParcelCreator();
    public final int first;
    public final int second;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeInt(out, 1, this.first);
        ParcelWriter.writeInt(out, 2, this.second);
        ParcelWriter.finishHeader(out, start);
    }
}
