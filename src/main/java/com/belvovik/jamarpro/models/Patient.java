/*
 * Realm-stored patient holding a list of Tests, a current Test and basic details. Writes to the
 * test list or the current test open their own transaction on the default Realm, while the plain
 * setters do not. Gender is kept as an int code, 0 male, 1 female and anything else none, which
 * both getters and setGender translate.
 */
package com.belvovik.jamarpro.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

public class Patient extends RealmObject {

    private RealmList<Test> tests;

    private Test currentTest;
    private String name;
    private String searchName;
    private String age;
    private String id;
    private int gender;

    /**
     * Queried by this exact name in CurrentPatient and Utilities, so renaming it breaks those
     * queries.
     */
    public Boolean isAnonymous;

    public enum Gender {
        MALE, FEMALE, UNDEFINED
    }

    /**
     * New patients start as not anonymous, with gender code 2, which reads as none.
     */
    public Patient() {
        isAnonymous = false;
        gender = 2;
    }

    public String getName() { return name == null ? "noname" : name; }
    public void setName(String name) {
        this.name = name;
        // A lower-cased copy is kept beside the name; a null name throws on toLowerCase.
        this.searchName = name.toLowerCase();
    }

    public String getAge() { return age; }
    /**
     * Unlike addTest, these setters open no transaction, so on a stored patient the caller must
     * already be inside one.
     */
    public void setAge(String age) { this.age = age; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getGenderString() {
        if (gender == 0) return "Male";
        else if (gender == 1) return "Female";
        return "None";
    }

    public Gender getGender() {
        if (gender == 0) return Gender.MALE;
        else if (gender == 1) return Gender.FEMALE;
        return Gender.UNDEFINED;
    }


    public void setGender(Gender gender) {
        if (gender == Gender.MALE) this.gender = 0;
        else if (gender == Gender.FEMALE) this.gender = 1;
        else this.gender = 2;
    }


    public void addTest(Test test) {
        test.setHasPatient(true);
        test.setEditable(false);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        getTests().add(test);
        realm.commitTransaction();
    }

    public void removeAllTests() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        tests.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public RealmList<Test> getTests() { return tests; }

    /**
     * Returns at most limit tests of the type, the last ones in list order: 7 matches with limit 3
     * give subList(4, 7), while 2 matches give both. Five-position tests ignore gripPosition.
     */
    public List<Test> getLatestTestsOfType(Test.TestType testType, int limit, int gripPosition) {

        RealmResults<Test> realmResults;
        if (testType == Test.TestType.FIVE_POSITION) {
            realmResults = tests.where()
                    .equalTo("testType", testType.ordinal())
                    .findAll();
        }
        else {
            realmResults = tests.where()
                    .equalTo("testType", testType.ordinal())
                    .equalTo("gripPosition", gripPosition)
                    .findAll();
        }
        int count = realmResults.size();

        return realmResults.subList(Math.max(0, count-limit), Math.max(0, count));
    }


    public Test getCurrentTest() { return currentTest; }
    public void setCurrentTest(Test currentTest) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        this.currentTest = currentTest;
        realm.commitTransaction();
    }


    /**
     * Age "0" and the anonymous flag are set in the same transaction that creates the object.
     */
    public synchronized static Patient create(Boolean isAnonymous) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Patient patient = realm.createObject(Patient.class);
        patient.age = "0";
        patient.isAnonymous = isAnonymous;
        realm.commitTransaction();
        return patient;
    }
}
