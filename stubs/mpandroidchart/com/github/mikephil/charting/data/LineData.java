// Stand-in for MPAndroidChart's LineData, written for the Jamar app from its callers: the line
// data sets of a chart. Replaces com.github.mikephil.charting.data.LineData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Collections;
import java.util.List;

public class LineData extends ChartData<LineDataSet, Entry> {

    // Applies to the sets already added.
    public void setValueTextColor(int color) {
        for (LineDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<ILineDataSet> getDataSets() {
        // Read-only here, unlike MPAndroidChart, which returns its own mutable list.
        return Collections.unmodifiableList(dataSets);
    }
}
