// Stand-in for the ads SDK (not here): an ad request, which carries nothing here.
package ads.api;

public final class AdRequestConfig {
    public AdRequestConfig(Builder builder) {
    }

    public static final class Builder {
    }
}
