/*
 * Answers video-controller binder transactions for a VideoControllerImpl, which the stub reaches
 * by casting itself. Codes 8 and 11 set and read the lifecycle callbacks that the controller holds
 * under its lock. Every other code from 1 to 13 ends by throwing RemoteException, and codes
 * outside that range return false. Throwables from dispatch are rethrown through sneakyThrow, so
 * the checked RemoteException leaves the method without being declared.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ads.internal.BinderStub;
import ads.internal.ParcelHelper;
import ads.internal.VideoControllerImpl;

public abstract class VideoControllerStub extends BinderStub implements VideoController {

    public static final int DEFAULT_CODE = 0;

    public VideoControllerStub() {
        super("com.google.android.gms.ads.internal.client.IVideoController");
    }

    /**
     * Returns true once code 8 or 11 completes. Returns false for codes outside 1 to 13 without
     * writing a reply.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        try {
            switch (code) {
                case 1:
                    throw new RemoteException();
                case 2:
                    throw new RemoteException();
                case 3:
                    ClassLoader classLoader = ParcelHelper.classLoader;
                    // Code 3 reads and discards one int argument before it throws.
                    data.readInt();
                    ParcelHelper.enforceNoDataAvail(data);
                    throw new RemoteException();
                case 4:
                    throw new RemoteException();
                case 5:
                    throw new RemoteException();
                case 6:
                    throw new RemoteException();
                case 7:
                    throw new RemoteException();
                case 8:
                    // Code 8 turns the incoming binder into a VideoLifecycleCallbacks. A null
                    // binder stays null, which clears the stored callbacks. A local object found
                    // under the descriptor is used directly, and any other binder is wrapped in
                    // VideoLifecycleCallbacksProxy.
                    VideoLifecycleCallbacks callback = null;
                    IBinder callbackBinder = data.readStrongBinder();
                    if (callbackBinder != null) {
                        IInterface callbackService = callbackBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
                        if (callbackService instanceof VideoLifecycleCallbacks) {
                            callback = (VideoLifecycleCallbacks) callbackService;
                        } else {
                            callback = new VideoLifecycleCallbacksProxy(callbackBinder);
                        }
                    }
                    ParcelHelper.enforceNoDataAvail(data);
                    VideoControllerImpl controller = (VideoControllerImpl) this;
                    // The write happens under controller.lock, so code 11, which reads under the
                    // same lock, sees the latest callbacks stored here.
                    synchronized (controller.lock) {
                        controller.lifecycleCallbacks = callback;
                    }
                    reply.writeNoException();
                    break;
                case 9:
                    throw new RemoteException();
                case 10:
                    throw new RemoteException();
                case 11:
                    // Code 11 copies the stored callbacks while holding the lock and releases the
                    // lock before writing the reply, so no reply writing happens inside the lock.
                    VideoControllerImpl controller2 = (VideoControllerImpl) this;
                    VideoLifecycleCallbacks callback2;
                    synchronized (controller2.lock) {
                        callback2 = controller2.lifecycleCallbacks;
                    }
                    reply.writeNoException();
                    ParcelHelper.writeStrongInterface(reply, callback2);
                    break;
                case 12:
                    throw new RemoteException();
                case 13:
                    throw new RemoteException();
                default:
                    return false;
            }
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
