/*
 * Holds one shared Patient. When none is held or the held one is no longer valid, get() first
 * deletes all stored anonymous patients in one transaction, then creates a fresh anonymous one.
 */
package com.belvovik.jamarpro.Singletons;

import com.belvovik.jamarpro.models.Patient;

import io.realm.Realm;
import io.realm.RealmResults;

public class CurrentPatient {
    private static Patient instance;

    public synchronized static Patient get() {
        if (instance == null || !instance.isValid()) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Patient> patients = realm.where(Patient.class).equalTo("isAnonymous", true).findAll();
            realm.beginTransaction();
            patients.deleteAllFromRealm();
            realm.commitTransaction();
            instance = Patient.create(true);
        }
        return instance;
    }

    public synchronized static void set(Patient patient) {
        // Unlike get(), replacing the held patient deletes nothing from Realm.
        instance = patient;
    }
}
