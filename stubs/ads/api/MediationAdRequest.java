// Stand-in for the ads SDK (not here): the error of a full-screen ad that failed to
// show; the stand-in never fails to show.
package ads.api;

public final class MediationAdRequest {
}
