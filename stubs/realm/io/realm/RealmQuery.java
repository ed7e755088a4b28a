/*
 * In-memory stand-in for io.realm.RealmQuery (Realm database library): equality conditions on
 * model fields, read by reflection when findAll runs.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Collects equality conditions and, in findAll, keeps the source objects whose named fields all
 * equal the values, in source order.
 */
public class RealmQuery<E> {

    private final List<E> source;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(List<E> source) {
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : source) {
            boolean matches = true;
            for (int i = 0; i < fieldNames.size(); i++) {
                if (!Objects.equals(Realm.fieldValue(object, fieldNames.get(i)), values.get(i))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }
}
