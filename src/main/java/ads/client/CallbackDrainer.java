/*
 * Finishes initialization for PendingCallbacks: it marks the dispatcher as initialized, takes
 * every queued callback, passes the statuses to PendingCallbacks.handleStatuses and then calls
 * onComplete on each taken callback.
 */
package ads.client;

import java.util.ArrayList;
import java.util.List;

import initialization.InitCallback;
import internal.InitializationListenerBase;

public final class CallbackDrainer extends InitializationListenerBase {
    public final PendingCallbacks dispatcher;

    @Override
    public final void onInitialized(List list) {
        List list2;
        // The flags flip and the queue is copied and cleared under one lock, so each queued
        // callback is taken once and runs only after the lock is released.
        synchronized (this.dispatcher.lock) {
            this.dispatcher.initializing = false;
            this.dispatcher.initialized = true;
            list2 = new ArrayList(this.dispatcher.callbacks);
            this.dispatcher.callbacks.clear();
        }
        PendingCallbacks.handleStatuses(list);
        int size2 = list2.size();
        for (int i = 0; i < size2; i++) {
            ((InitCallback) list2.get(i)).onComplete();
        }
    }

    public CallbackDrainer(PendingCallbacks pendingCallbacks) {
        this.dispatcher = pendingCallbacks;
    }
}
