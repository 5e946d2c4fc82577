/* Stand-in for the Play Billing client's immutable list (see w1.c). */
package y3;

import java.util.AbstractList;
import java.util.Collection;

public class s_2<E> extends AbstractList<E> {
    /** The empty list. */
    public static final q_2 c = new q_2();

    private final Object[] items;

    s_2(Object[] items) {
        this.items = items;
    }

    /** A copy of the collection. */
    public static <E> s_2<E> i(Collection<? extends E> collection) {
        return new s_2<>(collection.toArray());
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
