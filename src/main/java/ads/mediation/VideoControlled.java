/*
 * Contract for objects that expose a video controller through one getter.
 */
package ads.mediation;

import ads.client.VideoController;

public interface VideoControlled {
    public VideoController getVideoController();
}
