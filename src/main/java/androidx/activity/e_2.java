package androidx.activity;

/** Outlined StringBuilder helpers of the app (log tags and messages). */
public final class e_2 {

    /** A log tag: the builder's text, the class's simple name, then the suffix. */
    public static String e(Class<?> cls, StringBuilder builder, String suffix) {
        return builder.append(cls.getSimpleName()).append(suffix).toString();
    }

    public static StringBuilder g(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
