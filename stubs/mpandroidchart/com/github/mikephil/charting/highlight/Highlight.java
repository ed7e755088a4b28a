// Stand-in for MPAndroidChart's Highlight, written for the Jamar app from its callers: names the
// selected entry by its x value and its line data set. Replaces
// com.github.mikephil.charting.highlight.Highlight.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final int dataSetIndex;
    private final int stackIndex;
    /**
     * MPAndroidChart starts this at -1, not 0.
     */
    private int dataIndex = 0;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
}
