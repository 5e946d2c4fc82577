/*
 * Mutable holder of request settings, filled in by callers after construction. Its collections and
 * bundles start empty, and its numeric fields start at fixed defaults.
 */
package ads.client;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public final class RequestOptions {

    public final HashSet keywords;
    public final Bundle extras;
    public final HashMap mediationExtras;
    public final HashSet testDevices;
    public final Bundle customExtras;
    public final HashSet contentUrls;
    public final ArrayList neighboringContentUrls;
    public int genderCode;
    public Date date;
    public int tagForChildDirected;
    public int timeoutMillis;
    public boolean hasConsent;

    public RequestOptions() {
        this.keywords = new HashSet<>();
        this.extras = new Bundle();
        this.mediationExtras = new HashMap<>();
        this.testDevices = new HashSet<>();
        this.customExtras = new Bundle();
        this.contentUrls = new HashSet();
        this.neighboringContentUrls = new ArrayList();
        // genderCode and tagForChildDirected start at -1 rather than 0, and the timeout starts at
        // 60000 ms, one minute. date stays null and hasConsent stays false until they are
        // assigned.
        this.genderCode = -1;
        this.tagForChildDirected = -1;
        this.timeoutMillis = 60000;
    }
}
