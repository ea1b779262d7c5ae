// Stand-in for Realm (io.realm): filters a store's objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<RealmObject> store;
    private final List<E> matches = new ArrayList<>();

    /**
     * Matches are copied when where() runs, while Realm evaluates a query at findAll, so objects
     * stored in between are missed.
     */
    RealmQuery(List<RealmObject> store, Class<E> clazz) {
        this.store = store;
        for (RealmObject object : store) {
            if (clazz.isInstance(object)) {
                matches.add(clazz.cast(object));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        matches.removeIf(object -> !Objects.equals(fieldValue(object, fieldName), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, matches);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        Comparator<E> order = Comparator.comparing(object -> (Comparable<Object>) fieldValue(object, fieldName));
        matches.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(store, matches);
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
