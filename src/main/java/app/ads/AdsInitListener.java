/*
 * Logs an info message when ad initialization finishes, built from the prefix field and a fixed
 * text.
 */
package app.ads;

import ads.init.InitCompleteListener;

import logging.Logger;

public final class AdsInitListener implements InitCompleteListener {
    public final String prefix = "AdsApplication: onCreate: ";

    @Override
    public final void onComplete() {
        Logger.info(prefix + "onCreate: MobileAds.onInitializationComplete");
    }
}
