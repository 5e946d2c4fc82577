// Stand-in for the ads SDK (not here): a load error; the stand-in never fails a load.
package ads.api;

public final class AdError {
}
