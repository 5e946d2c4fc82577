/*
 * Carries a flag, an app event listener and a second binder across a parcel as numbered fields.
 * The constructor turns the incoming listener binder into an AppEventListener, and writeToParcel
 * turns it back into a binder. The object therefore round-trips with AppEventParcelCreator, which
 * reads fields 1 to 3 and calls this constructor.
 */
package app.ads.parcel;

import parcelwriter.ResourceLoadHelper;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import ads.client.AppEventListener;
import ads.client.AppEventListenerDescriptor;
import ads.client.AppEventListenerProxy;

@Deprecated
public final class AppEventParcel extends safeparcel.ParcelableBase {

    public static final Parcelable.Creator<AppEventParcel> CREATOR = new AppEventParcelCreator();

    public final boolean flag;
    public final AppEventListener appEventListener;
    public final IBinder binder;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written between beginHeader and endHeader, and endHeader takes the position
        // that beginHeader returned. Field ids 1, 2 and 3 must match the ids AppEventParcelCreator
        // reads.
        int beginHeader = ResourceLoadHelper.beginHeader(parcel, 20293);
        ResourceLoadHelper.writeBoolean(parcel, 1, flag);
        IInterface rawBinder = appEventListener;
        // A null listener is written as a null binder, and it reads back as a null listener.
        ResourceLoadHelper.writeBinder(parcel, 2, rawBinder == null ? null : rawBinder.asBinder());
        ResourceLoadHelper.writeBinder(parcel, 3, binder);
        ResourceLoadHelper.endHeader(parcel, beginHeader);
    }

    public AppEventParcel(boolean b, IBinder aeb, IBinder iiel) {
        AppEventListener appEventListener;
        flag = b;
        if (aeb != null) {
            int v = AppEventListenerDescriptor.version;
            IInterface queryLocalInterface = aeb.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
            // queryLocalInterface returns the object itself when the binder is local to this
            // process under that descriptor. Otherwise the binder is wrapped in a proxy.
            appEventListener = queryLocalInterface instanceof AppEventListener ? (AppEventListener) queryLocalInterface : new AppEventListenerProxy(aeb);
        } else {
            appEventListener = null;
        }
        this.appEventListener = appEventListener;
        binder = iiel;
    }
}
