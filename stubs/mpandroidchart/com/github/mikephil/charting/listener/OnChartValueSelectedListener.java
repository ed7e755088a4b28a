// Stand-in for MPAndroidChart's OnChartValueSelectedListener, written for the Jamar app from its
// callers: told when a chart value is selected or the selection is cleared. Replaces
// com.github.mikephil.charting.listener.OnChartValueSelectedListener.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
