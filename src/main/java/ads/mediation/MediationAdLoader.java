/*
 * Generic contract whose single method starts loading an ad from a request.
 */
package ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

import ads.MediationAdRequest;

@ParametersAreNonnullByDefault
public interface MediationAdLoader<MediationAdT, MediationAdCallbackT> {
    void loadAd(MediationAdRequest mediationAdRequest);
}
