/* Stand-in for the Play Billing client's Purchase (see w1.c). Its JSON holds productId,
 * purchaseToken, acknowledged and purchaseState (1 purchased, 2 pending). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        this.c = new JSONObject(json);
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public final int a() {
        return c.optInt("purchaseState", 1);
    }
}
