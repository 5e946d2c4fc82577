/*
 * Options subclass whose constructor takes a mute flag and two positions and stores nothing.
 */
package ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AdOptionsB extends AdBase {

    public AdOptionsB(boolean requestCustomMuteThisAdDisplayed, int manageMuteThisAdDisplayedPos, int audioAdMuteStartButtonPos) {
    }
}
