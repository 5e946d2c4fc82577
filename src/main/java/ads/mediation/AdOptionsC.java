/*
 * Options subclass whose constructor takes a mute flag and two positions and stores nothing.
 */
package ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AdOptionsC extends AdBase {

    public AdOptionsC(boolean requestCustomMuteThisAdDisplayed, int manageMuteThisAdDisplayedPos, int audioAdMuteStartButtonPos) {
    }
}
