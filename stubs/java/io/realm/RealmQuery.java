// Stand-in for Realm's RealmQuery: the objects of one model class whose fields equal the given values,
// looked up when findAll / findFirst is called.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> table;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(List<E> table) {
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E o : table) {
            if (matches(o)) found.add(o);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        for (E o : table) {
            if (matches(o)) return o;
        }
        return null;
    }

    private boolean matches(E o) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = Realm.fieldValue(o, fields.get(i));
            if (v == null ? values.get(i) != null : !v.equals(values.get(i))) return false;
        }
        return true;
    }
}
