/*
 * Server side of the binder interface: decodes each incoming transaction by code, reads its
 * arguments in the order the caller wrote them, runs enqueue or initialize, and writes a
 * no-exception header to the reply.
 */
package app.workmanager;

import android.os.Parcel;

import binder.BaseBinder;
import binder.ParcelHelper;
import remote.RemoteObject;

public abstract class WorkManagerUtilStub extends BaseBinder implements WorkManagerUtil {
    public WorkManagerUtilStub() {
        super("com.google.android.gms.ads.internal.util.IWorkManagerUtil");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        switch (code) {
            // Code 1: a binder and two strings in, enqueue's result written back as 1 or 0.
            case 1: {
                RemoteObject wrap = RemoteObject.Stub.asInterface(data.readStrongBinder());
                String arg1 = data.readString();
                String arg2 = data.readString();
                ParcelHelper.enforceNoDataAvail(data);
                boolean res = this.enqueue(wrap, arg1, arg2);
                reply.writeNoException();
                reply.writeInt(res ? 1 : 0);
                return true;
            }
            case 2: {
                RemoteObject wrap = RemoteObject.Stub.asInterface(data.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(data);
                this.initialize(wrap);
                reply.writeNoException();
                return true;
            }
            // Other codes return false, leaving them unhandled here.
            default:
                return false;
        }
    }
}
