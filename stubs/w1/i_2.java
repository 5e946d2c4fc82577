/* Stand-in for the Play Billing client's ProductDetails (see w1.c). */
package w1;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class i_2 {
    public final JSONObject b;
    public final String c;
    public final String d;
    public final String f = "";
    public String g;
    public List<d_2> h;
    private a_2 offer;

    i_2(String productId, String type) {
        try {
            b = new JSONObject().put("productId", productId).put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        c = productId;
        d = type;
        if ("subs".equals(type)) {
            h = new ArrayList<>();
            h.add(new d_2(productId));
        } else {
            offer = new a_2(productId);
        }
    }

    /** The one-time offer of an in-app product, null for a subscription. */
    public final a_2 a() {
        return offer;
    }

    public static final class a_2 {
        /** Offer token. */
        public final String b;

        a_2(String token) {
            b = token;
        }
    }

    public static final class d_2 {
        /** Offer token. */
        public final String a;

        d_2(String token) {
            a = token;
        }
    }
}
