/* Stand-in for the Play Billing client's QueryProductDetailsParams (see w1.c). */
package w1;

public final class l_2 {
    public final y3.s_2 a;

    public l_2(a_2 builder) {
        a = builder.a;
    }

    public static final class a_2 {
        public y3.s_2 a;
    }

    /** A product asked for: id and type. */
    public static final class b_2 {
        public final String a;
        public final String b;

        b_2(String id, String type) {
            a = id;
            b = type;
        }

        public static final class a_2 {
            public String a;
            public String b;

            public final b_2 a() {
                return new b_2(a, b);
            }
        }
    }
}
