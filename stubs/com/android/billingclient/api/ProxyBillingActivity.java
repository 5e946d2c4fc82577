/* Stand-in for the Play Billing client's purchase screen (see w1.c); the app only names it. */
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
