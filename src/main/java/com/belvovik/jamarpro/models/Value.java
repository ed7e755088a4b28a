/*
 * Defines a Realm-persisted float with an integer index. create makes a managed instance through
 * the default Realm without opening a transaction, so it must run inside a write transaction the
 * caller has already begun.
 */
package com.belvovik.jamarpro.models;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * A Value is a single float value
 */

public class Value extends RealmObject {

    private float value;
    private int index;

    public Value() {

    }

    public void set(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * Synchronized on the class; the caller must already be in a write transaction, and the index
     * is left at its default until setIndex is called.
     */
    public static synchronized Value create(float value) {
        Realm realm = Realm.getDefaultInstance();
        Value newValue = realm.createObject(Value.class);
        newValue.set(value);
        return newValue;
    }

}
