/*
 * Carries a boolean and a binder across a parcel as fields 1 and 2 inside a header block.
 * FlagBinderParcelCreator reads those same ids back, skips any others, and uses false and null
 * when a field is absent.
 */
package app.ads.parcel;

import parcelwriter.ResourceLoadHelper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class FlagBinderParcel extends safeparcel.ParcelableBase {

    public static final Parcelable.Creator<FlagBinderParcel> CREATOR = new FlagBinderParcelCreator();

    public final boolean flag;

    public final IBinder binder;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginHeader = ResourceLoadHelper.beginHeader(parcel, 20293);
        ResourceLoadHelper.writeBoolean(parcel, 1, flag);
        ResourceLoadHelper.writeBinder(parcel, 2, binder);
        ResourceLoadHelper.endHeader(parcel, beginHeader);
    }

    public FlagBinderParcel(boolean v, IBinder b) {
        flag = v;
        binder = b;
    }
}
