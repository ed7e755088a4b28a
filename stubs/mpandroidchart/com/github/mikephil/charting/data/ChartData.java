// Stand-in for MPAndroidChart's ChartData, written for the Jamar app from its callers: the data
// sets of one kind of chart data and their x and y range, kept up to date as entries are added or
// notifyDataChanged is called. Replaces com.github.mikephil.charting.data.ChartData.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S extends DataSet<E>, E extends Entry> {

    final List<S> dataSets = new ArrayList<>();
    private int entryCount;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public void addDataSet(S set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    public void addEntry(E e, int dataSetIndex) {
        S set = dataSets.get(dataSetIndex);
        set.addEntry(e);
        include(set, e);
    }

    // Works the counts and ranges out again from every entry.
    public void notifyDataChanged() {
        // With no entries the ranges keep their last values, unlike MPAndroidChart, which resets
        // them to ±Float.MAX_VALUE.
        entryCount = 0;
        for (S set : dataSets) {
            for (E e : set.values) {
                include(set, e);
            }
        }
    }

    private void include(S set, E e) {
        float low = set.low(e);
        float high = set.high(e);
        if (entryCount == 0) {
            xMin = e.getX();
            xMax = e.getX();
            yMin = low;
            yMax = high;
        } else {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, low);
            yMax = Math.max(yMax, high);
        }
        entryCount++;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public int getEntryCount() {
        return entryCount;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
