/*
 * Options subclass whose constructor takes a mute flag and two positions but keeps none of them.
 */
package ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AdOptionsA extends AdBase {

    public AdOptionsA(boolean requestCustomMuteThisAdDisplayed, int manageMuteThisAdDisplayedPos, int audioAdMuteStartButtonPos) {
    }
}
