/*
 * Counts the started activities to detect the whole app entering or leaving the foreground. It
 * calls onResume on the first start and onMovedToBackground when the last activity stops; both
 * hooks do nothing in this class.
 */
package dev.soldavo.android.telvavan.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.o_2;

import ads.init.MobileAds;

import app.ads.AdsInitListener;

/** Base of the app: its preference store, and callbacks when the app leaves or enters the foreground. */
public class AdsApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public o_2 prefs;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new o_2(4, this);
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new AdsInitListener());
    }

    public void onMovedToBackground() {
    }

    public void onResume() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the 0 to 1 start fires. When one
        // screen opens another, the new one starts before the old one stops, so the count goes 1,
        // 2, 1 and no hook fires.
        if (startedActivities++ == 0) {
            onResume();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            onMovedToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
