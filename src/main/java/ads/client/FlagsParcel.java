/*
 * Carries three booleans across a parcel and writes them as numbered fields 2, 3 and 4. They are
 * placed inside a header that ParcelWriter opens and then closes. An instance is built either from
 * three values or by copying them from a FlagOptions builder.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import ads.options.FlagOptions;
import common.ParcelWriter;
import safeparcel.BaseParcelable;

public final class FlagsParcel extends BaseParcelable {

    /**
     * Copies the three flags from the builder. A null builder fails with NullPointerException on
     * the first field read.
     */
    public FlagsParcel(FlagOptions builder) {
        this(builder.flagOne, builder.flagTwo, builder.flagThree);
    }

    public static final Parcelable.Creator<FlagsParcel> CREATOR = new FlagsParcelCreator();
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The start position returned here must be passed to finishHeader after every field has
        // been written.
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeBoolean(out, 2, this.flagOne);
        ParcelWriter.writeBoolean(out, 3, this.flagTwo);
        ParcelWriter.writeBoolean(out, 4, this.flagThree);
        ParcelWriter.finishHeader(out, start);
    }

    public FlagsParcel(boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }
}
