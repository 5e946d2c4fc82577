/* Stand-in for the Play Billing client's BillingFlowParams (see w1.c). */
package w1;

import java.util.ArrayList;

public final class e_2 {
    public boolean a;
    public String b;
    public String c;
    public b_2 d;
    public y3.s_2 e;
    public ArrayList f;
    public boolean g;

    /** ProductDetailsParams. */
    public static final class a_2 {
        public final i_2 a;
        public final String b;

        public a_2(a_3 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class a_3 {
            public i_2 a;
            public String b;
        }
    }

    /** SubscriptionUpdateParams: old purchase token and proration mode. */
    public static final class b_2 {
        public String a;
        public int b;
    }
}
