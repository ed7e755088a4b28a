/*
 * In-memory stand-in for io.realm.RealmList (Realm database library): a list field of a model.
 * Objects deleted from the Realm drop out of it.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        Realm.getDefaultInstance().track(this);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    /**
     * Returns the elements ordered by the named field's current value; null values come first
     * in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> comparator = (a, b) -> {
            Comparable va = (Comparable) Realm.fieldValue(a, fieldName);
            Comparable vb = (Comparable) Realm.fieldValue(b, fieldName);
            if (va == null || vb == null) {
                return va == vb ? 0 : (va == null ? -1 : 1);
            }
            return va.compareTo(vb);
        };
        if (sortOrder == Sort.DESCENDING) {
            comparator = comparator.reversed();
        }
        RealmResults<E> results = new RealmResults<>(this);
        results.sort(comparator);
        return results;
    }

    public void deleteAllFromRealm() {
        // No write transaction is needed here, unlike Realm, which throws IllegalStateException
        // outside one.
        for (E object : new ArrayList<>(this)) {
            ((RealmObject) object).deleteFromRealm();
        }
    }
}
