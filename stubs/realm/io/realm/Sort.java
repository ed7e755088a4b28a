/*
 * In-memory stand-in for io.realm.Sort (Realm database library): the order for RealmList.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
