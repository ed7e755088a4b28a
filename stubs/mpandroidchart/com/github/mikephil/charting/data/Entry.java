// Stand-in for MPAndroidChart's Entry, written for the Jamar app from its callers: one point of
// a chart data set. Replaces com.github.mikephil.charting.data.Entry.
package com.github.mikephil.charting.data;

public class Entry {

    /**
     * x cannot change here, unlike MPAndroidChart's Entry, which has setX.
     */
    private final float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
