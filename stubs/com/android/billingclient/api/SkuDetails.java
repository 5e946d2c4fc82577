/* Stand-in for the Play Billing client's SkuDetails (see w1.c); the app never gets one. */
package com.android.billingclient.api;

public final class SkuDetails {
}
