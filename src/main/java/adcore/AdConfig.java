/*
 * Holds one shared constant: the banner size, taken unchanged from AdSize.defaultSize.
 */
package adcore;

import ads.api.AdSize;

/**
 * Ad settings of the lock screen: the size its banner is loaded at.
 */
public final class AdConfig {
    public static final AdSize BANNER_SIZE = AdSize.defaultSize;
}
