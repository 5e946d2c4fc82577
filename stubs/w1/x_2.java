/* Stand-in for the Play Billing client's fixed results (see w1.c). */
package w1;

public final class x_2 {
    public static final f_2 b = result(3, "Client does not support the feature.");
    public static final f_2 c = result(3, "Billing service unavailable on device.");
    public static final f_2 d = result(5, "Client is already in the process of connecting to billing service.");
    public static final f_2 e = result(5, "Invalid product type.");
    public static final f_2 f = result(-2, "Client does not support extra params.");
    public static final f_2 g = result(5, "Invalid purchase token.");
    public static final f_2 i = result(0, "");
    public static final f_2 j = result(-1, "Service connection is disconnected.");
    public static final f_2 k = result(-3, "Timeout communicating with service.");
    public static final f_2 l = result(-2, "Client does not support subscriptions.");
    public static final f_2 m = result(-2, "Client does not support multi-item purchases.");
    public static final f_2 n = result(-2, "Client does not support offer_id_token.");
    public static final f_2 o = result(-2, "Client does not support ProductDetails.");

    private static f_2 result(int code, String message) {
        f_2 result = new f_2();
        result.a = code;
        result.b = message;
        return result;
    }
}
