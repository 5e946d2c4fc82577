/*
 * Marker binder interface for full-screen content callbacks; it declares no methods of its own.
 */
package ads.client;

import android.os.IInterface;

public interface FullScreenCallback extends IInterface {
}
