// Stand-in for Realm's RealmResults: the objects a query found; sort gives them ordered by a field.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike Realm's own RealmResults, which update themselves as the Realm changes, this one only
 * holds the list it was given.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Null values come first in ascending order. */
    public RealmResults<E> sort(final String fieldName, Sort sortOrder) {
        Comparator<E> byField = new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.fieldValue(a, fieldName);
                Object y = Realm.fieldValue(b, fieldName);
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                return x.compareTo(y);
            }
        };
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        return new RealmResults<>(sorted);
    }
}
