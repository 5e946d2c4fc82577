/*
 * Binder proxy subclass that adds no methods of its own.
 */
package ads.client;

import ads.internal.BinderProxyBase;

public final class NoOpProxy extends BinderProxyBase {

    // Always throws.
    public NoOpProxy() {
        super(null, null);
        throw null;
    }
}
