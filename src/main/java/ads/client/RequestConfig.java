/*
 * Built from a ConfigBuilder, although the constructor reads nothing from it.
 */
package ads.client;

import ads.options.ConfigBuilder;

public final class RequestConfig extends RequestConfigBase {

    public RequestConfig(ConfigBuilder builder) {
    }
}
