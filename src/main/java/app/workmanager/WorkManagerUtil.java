/*
 * Binder interface with an enqueue call returning a flag and an initialize call.
 */
package app.workmanager;

import android.os.IInterface;

import remote.RemoteObject;

public interface WorkManagerUtil extends IInterface {
    boolean enqueue(RemoteObject wrapper, String arg1, String arg2);

    void initialize(RemoteObject wrapper);
}
