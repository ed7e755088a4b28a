/*
 * In-memory stand-in for io.realm.RealmResults (Realm database library): the objects a query or
 * sort found. Objects deleted from the Realm drop out of it.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
        Realm.getDefaultInstance().track(this);
    }

    /** A results list of its own, so later deletes leave it consistent. */
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return new RealmResults<>(super.subList(fromIndex, toIndex));
    }

    /**
     * Needs no write transaction, unlike Realm, which throws outside one.
     */
    public void deleteAllFromRealm() {
        for (E object : new ArrayList<>(this)) {
            ((RealmObject) object).deleteFromRealm();
        }
    }
}
