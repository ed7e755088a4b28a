// Stand-in for MPAndroidChart's ILineDataSet, written for the Jamar app from its callers: what
// callers do with a line data set read back from LineData. Replaces
// com.github.mikephil.charting.interfaces.datasets.ILineDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    Entry getEntryForIndex(int index);

    int getEntryCount();

    void addEntry(Entry e);

    void clear();

    boolean isVisible();

    void setVisible(boolean visible);
}
