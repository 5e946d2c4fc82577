/*
 * Marker binder interface for a video controller; it declares no methods.
 */
package ads.client;

import android.os.IInterface;

public interface VideoController extends IInterface {

}
