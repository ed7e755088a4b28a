/*
 * Defines a Realm-persisted hand-grip test record: its settings (type, tested hand, starting hand,
 * grip position, rep time, rep count, unit flag) and two lists of Rep objects, one per hand. Enum
 * choices are stored as small int codes and converted back by switch-based getters, which fall
 * back to the first constant on an unknown code. Public setters change a field only while
 * isEditable is true, and each wraps its write in a transaction on the default Realm. The static
 * create builds a complete record, with equal-length left and right rep lists, inside a single
 * transaction.
 */
package com.belvovik.jamarpro.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * A test with reps recorded for each hand
 */

public class Test extends RealmObject {
    /**
     * Selects a single hand; it is used for the starting hand and to pick which rep list
     * applyValue and applyIncludeFlag change.
     */
    public enum Hand {
        LEFT,
        RIGHT
    }
    /**
     * Describes which hands a test covers; BOTH has no Hand counterpart and is stored as code 2.
     */
    public enum TestHand {
        LEFT,
        RIGHT,
        BOTH
    }
    /**
     * Declaration order matches the stored codes 0 to 3 used by getTestType, setTestTypeInternal
     * and getTestName.
     */
    public enum TestType {
        STANDARD,
        RAPID_EXCHANGE,
        SUSTAINED_GRIP,
        FIVE_POSITION
    }

    private boolean hasPatient;
    private Date testDate;
    /**
     * Holds 0 to 3 for STANDARD, RAPID_EXCHANGE, SUSTAINED_GRIP and FIVE_POSITION.
     */
    private int testType;
    private int metric;
    /**
     * Holds 0, 1 or 2 for LEFT, RIGHT and BOTH.
     */
    private int testHand;
    /**
     * Holds 0 for LEFT or 1 for RIGHT.
     */
    private int startHand;
    private int gripPosition;
    /**
     * Stays -1 unless setRepTime is called or the type is RAPID_EXCHANGE or SUSTAINED_GRIP.
     */
    private int repTime; // milliseconds
    private int totalReps;
    private boolean isPounds;
    public RealmList<Rep> leftReps;
    public RealmList<Rep> rightReps;
    /**
     * Guards every public setter except setEditable, so clearing it freezes the stored settings.
     */
    public boolean isEditable;

    /**
     * Gives the defaults an object has before create overwrites repTime, totalReps, testHand and
     * startHand.
     */
    public Test() {
        isEditable = true;
        testHand = 0;
        startHand = 0;
        repTime = -1;
        totalReps = 5;
        metric = 0;
        gripPosition = 5;
        hasPatient = true;
        isPounds = true;
    }

    /**
     * Each guarded setter follows this pattern: it changes nothing when the test is locked, and
     * otherwise commits one write on the default Realm.
     */
    public void setHasPatient(boolean hasPatient) {
        if (isEditable) {
            Realm.getDefaultInstance().beginTransaction();
            this.hasPatient = hasPatient;
            Realm.getDefaultInstance().commitTransaction();
        }
    }

    public boolean getHasPatient() {
        return hasPatient;
    }

    /**
     * Decodes the stored code, so a code outside 0 to 3 reads as STANDARD.
     */
    public TestType getTestType() {
        TestType type;
        switch (testType) {
            case 0:
                type = TestType.STANDARD;
                break;
            case 1:
                type = TestType.RAPID_EXCHANGE;
                break;
            case 2:
                type = TestType.SUSTAINED_GRIP;
                break;
            case 3:
                type = TestType.FIVE_POSITION;
                break;
            default:
                type = TestType.STANDARD;
                break;
        }
        return type;
    }

    /**
     * Opens no transaction, so the caller must already be writing, as create is; only the two
     * timed types set repTime, to 1500 or 5000 milliseconds.
     */
    private void setTestTypeInternal(TestType type) {
        switch (type) {
            case STANDARD:
                testType = 0;
                break;
            case RAPID_EXCHANGE:
                testType = 1;
                repTime = 1500;
                break;
            case SUSTAINED_GRIP:
                testType = 2;
                repTime = 5000;
                break;
            case FIVE_POSITION:
                testType = 3;
                break;
        }
    }

    /**
     * Uses the same code-to-type mapping as getTestType, including the STANDARD fallback for
     * unknown codes.
     */
    public String getTestName() {
        String name;
        switch (testType) {
            case 0:
                name = "Standard";
                break;
            case 1:
                name = "Rapid Exchange";
                break;
            case 2:
                name = "Sustained Grip";
                break;
            case 3:
                name = "Five Position Grip";
                break;
            default:
                name = "Standard";
                break;
        }
        return name;
    }

    /**
     * Has no isEditable check, which is the only way to unlock a test again.
     */
    public void setEditable(boolean editable) {
        Realm.getDefaultInstance().beginTransaction();
        isEditable = editable;
        Realm.getDefaultInstance().commitTransaction();
    }

    public TestHand getTestHand() {
        TestHand hand;
        switch (testHand) {
            case 0:
                hand = TestHand.LEFT;
                break;
            case 1:
                hand = TestHand.RIGHT;
                break;
            case 2:
                hand = TestHand.BOTH;
                break;
            default:
                hand = TestHand.LEFT;
                break;
        }
        return hand;
    }

    /**
     * BOTH (code 2) becomes "Left - Right", and an unknown code reads as "Left".
     */
    public String getTestHandString() {
        String handString;
        switch (testHand) {
            case 0:
                handString = "Left";
                break;
            case 1:
                handString = "Right";
                break;
            case 2:
                handString = "Left - Right";
                break;
            default:
                handString = "Left";
                break;
        }
        return handString;
    }

    /**
     * Delegates to setTestHandInternal so create can set the same field inside its own
     * transaction.
     */
    public void setTestHand(TestHand hand) {
        if (isEditable) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            setTestHandInternal(hand);
            realm.commitTransaction();
        }
    }

    private void setTestHandInternal(TestHand hand) {
        switch (hand) {
            case LEFT:
                testHand = 0;
                break;
            case RIGHT:
                testHand = 1;
                break;
            case BOTH:
                testHand = 2;
                break;
        }
    }

    public Hand getStartHand() {
        Hand hand;
        switch (startHand) {
            case 0:
                hand = Hand.LEFT;
                break;
            case 1:
                hand = Hand.RIGHT;
                break;
            default:
                hand = Hand.LEFT;
                break;
        }
        return hand;
    }

    /**
     * Any stored value other than 1 is shown as "Left", which matches the fallback in
     * getStartHand.
     */
    public String getStartHandString() {
        return startHand == 1 ? "Right" : "Left";
    }

    public void setStartHand(Hand hand) {
        if (isEditable) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            setStartHandInternal(hand);
            realm.commitTransaction();
        }
    }

    private void setStartHandInternal(Hand hand) {
        switch (hand) {
            case LEFT:
                startHand = 0;
                break;
            case RIGHT:
                startHand = 1;
                break;
        }
    }

    public int getGripPosition() {
        return gripPosition;
    }

    public String getGripPositionString() {
        Integer intValue = gripPosition;
        // For a STANDARD test with gripPosition 5 this returns "5"; a FIVE_POSITION test always
        // returns "N/A" whatever is stored.
        return getTestType().equals(TestType.FIVE_POSITION) ? "N/A" : intValue.toString();
    }

    public int getRepTime() {
        return repTime;
    }

    public int getReps() {
        return totalReps;
    }

    public void setRepTime(int timeInMilliseconds) {
        if (isEditable) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            repTime = timeInMilliseconds;
            realm.commitTransaction();
        }
    }

    public Date getTestDate() {
        return testDate;
    }


    /**
     * Get leftReps
     * @return Data values for left hand
     */
    public RealmList<Rep> getLeftReps() {
        return leftReps;
    }

    /**
     * The index must be below the list size, which create sets to totalReps; this method checks
     * neither isEditable nor opens a transaction.
     */
    public void resetLeftRep(int index) {
        leftReps.get(index).clearValues();
    }

    public void resetRightRep(int index) {
        rightReps.get(index).clearValues();
    }

    public RealmList<Rep> getRightReps() {
        return rightReps;
    }

    public int getTotalReps() {
        return totalReps;
    }

    public void setTotalReps(int reps) {
        if (isEditable) {
            Realm.getDefaultInstance().beginTransaction();
            totalReps = reps;
            Realm.getDefaultInstance().commitTransaction();
        }
    }

    public void setGripPosition(int grip) {
        if (isEditable) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            gripPosition = grip;
            realm.commitTransaction();
        }
    }

    /**
     * Sets value for rep index on the given hand
     * @param hand - Hand to apply the modification to
     * @param value - New value for target rep
     * @param repIndex - Target index
     */
    public void applyValue(Hand hand, float value, int repIndex) {
        // Opens no transaction around setHigh; the index is bounded by the size of the chosen
        // hand's list.
        if (isEditable) {
            RealmList<Rep> targetReps = repsForHand(hand);
            targetReps.get(repIndex).setHigh(value);
        }
    }

    /**
     * Applies flag to be used or not to repIndex for the given hand
     * @param hand - Hand to apply the modification to
     * @param isIncluded - New value for target flag
     * @param repIndex - Target index
     */
    public void applyIncludeFlag(Hand hand, boolean isIncluded, int repIndex) {
        if (isEditable) {
            RealmList<Rep> targetReps = repsForHand(hand);
            targetReps.get(repIndex).setIncluded(isIncluded);
        }
    }

    /**
     * Starts from the left list so that a null or unmatched hand still yields a list.
     */
    private RealmList<Rep> repsForHand(Hand hand) {
        RealmList<Rep> targetReps = getLeftReps();
        switch (hand) {
            case LEFT:
                targetReps = getLeftReps();
                break;
            case RIGHT:
                targetReps = getRightReps();
                break;
        }
        return targetReps;
    }

    /**
     * Removes the object from Realm inside its own transaction, whatever the value of isEditable.
     */
    public void deleteTest() {
        Realm.getDefaultInstance().beginTransaction();
        deleteFromRealm();
        Realm.getDefaultInstance().commitTransaction();
    }

    /**
     * Synchronized on the class, so concurrent calls build records one at a time; everything below
     * runs in one transaction, so the record and its reps are committed together.
     */
    public static synchronized Test create(TestType type, TestHand testHand, Hand startHand, int totalReps) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Test test = realm.createObject(Test.class);
        test.testDate = new Date();
        test.repTime = -1;
        test.totalReps = totalReps;
        // Each pass adds one new Rep to each hand, so totalReps 3 gives 6 Rep objects; a count of
        // zero or less leaves both lists empty.
        for (int index = 0; index < totalReps; ++index) {
            test.getLeftReps().add(realm.createObject(Rep.class));
            test.getRightReps().add(realm.createObject(Rep.class));
        }
        test.isEditable = true;
        // The internal setters are used because the public ones would open a second transaction
        // while this one is still open.
        test.setTestHandInternal(testHand);
        test.setTestTypeInternal(type);
        test.setStartHandInternal(startHand);
        realm.commitTransaction();
        return test;
    }


}
