package adcore;

import ads.api.AdListener;

/**
 * Banner load events as the lock screen receives them.
 */
public abstract class AdLoadListener extends AdListener {
}
