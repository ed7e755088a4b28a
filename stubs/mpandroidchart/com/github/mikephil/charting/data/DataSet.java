// Stand-in for MPAndroidChart's data set base class, written for the Jamar app from its callers:
// keeps one set's entries in the order they were added. Replaces
// com.github.mikephil.charting.data.DataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    final List<T> values;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean visible = true;
    private boolean drawValues = true;

    // A null list starts the set empty.
    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
    }

    public List<T> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    public void addEntry(T e) {
        // A null entry is added here, unlike MPAndroidChart, which ignores it and returns false.
        values.add(e);
    }

    public void clear() {
        values.clear();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    // Lowest and highest y an entry covers; a candle covers its whole shadow.
    float low(T e) {
        return e.getY();
    }

    float high(T e) {
        return e.getY();
    }
}
