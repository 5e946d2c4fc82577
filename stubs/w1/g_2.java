/* Stand-in for the Play Billing client's ConsumeParams (see w1.c). */
package w1;

public final class g_2 {
    /** purchase token */
    public String a;
}
