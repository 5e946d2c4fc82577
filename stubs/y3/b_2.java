/* Stand-in for the Play Billing client's empty purchase list (see w1.c). */
package y3;

import java.util.List;

public final class b_2 {
    public static final List f = s_2.c;
}
