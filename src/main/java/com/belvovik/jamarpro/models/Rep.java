/*
 * Realm-stored repetition holding recorded Values, the highest sample seen and included, visible
 * and finished flags. Each mutator opens its own transaction on the default Realm, so none may be
 * called while a transaction is already open on that thread.
 */
package com.belvovik.jamarpro.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

public class Rep extends RealmObject {

    public Boolean isIncluded = true;
    public Boolean isVisible = true;
    public Boolean isFinished = false;
    /**
     * -1 marks no sample yet; a sample raises it only when larger, so samples at or below -1 never
     * do.
     */
    private float high = -1;
    private Date startTime;
    private Date endTime;

    private RealmList<Value> values;

    /**
     * Wipes the samples and the peak taken from them, so a new recording starts with no value.
     */
    public void clearValues() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        values.deleteAllFromRealm();
        high = -1;
        realm.commitTransaction();
    }

    public float getHigh() {
        return high;
    }
    public void setHigh(float high) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        this.high = high;
        realm.commitTransaction();
    }

    public void setIncluded(boolean state) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        isIncluded = state;
        realm.commitTransaction();
    }
    /**
     * A null flag counts as included.
     */
    public boolean getIncluded() { return isIncluded == null ? true : isIncluded; }

    public void addValueWithIndex(float valueData, int index) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Peak is tracked as samples arrive: with high at -1, samples 3.2 then 2.8 leave it at
        // 3.2.
        if (valueData > high) {
            high = valueData;
        }
        // Value.create runs while this transaction is open.
        Value value = Value.create(valueData);
        value.setIndex(index);
        getValues().add(value);
        realm.commitTransaction();
    }

    public RealmList<Value> getValues() {
        return values;
    }

    public static synchronized Rep create() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The flags are set again inside the transaction that creates the object.
        Rep rep = realm.createObject(Rep.class);
        rep.isIncluded = true;
        rep.isVisible = true;
        rep.isFinished = false;
        realm.commitTransaction();
        return rep;
    }
}
