/*
 * In-memory stand-in for io.realm.RealmObject (Realm database library), the base class of the
 * models. A deleted object is no longer valid and is gone from the store and every list.
 */
package io.realm;

public abstract class RealmObject {

    private boolean deleted;

    public boolean isValid() {
        return !deleted;
    }

    public void deleteFromRealm() {
        // No write transaction is checked, unlike Realm, which throws outside one.
        deleted = true;
        Realm.getDefaultInstance().remove(this);
    }
}
