/*
 * Wraps one string that is written to a parcel as field 15, the only field StringParcelCreator
 * keeps when it reads the parcel back.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelWriter;
import safeparcel.BaseParcelable;

public final class StringParcel extends BaseParcelable {

    /**
     * A parcel with no field 15 reads back with value null.
     */
    public static final Parcelable.Creator<StringParcel> CREATOR = new StringParcelCreator();
    public final String value;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeString(out, 15, this.value);
        ParcelWriter.finishHeader(out, start);
    }

    // Always throws.
    public StringParcel() {
        throw null;
    }

    public StringParcel(String value) {
        this.value = value;
    }
}
