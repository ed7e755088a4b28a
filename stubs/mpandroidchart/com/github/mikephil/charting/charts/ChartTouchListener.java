// Stand-in for MPAndroidChart's chart touch listener, written for the Jamar app from its callers:
// a tap on a CombinedChart highlights the nearest line point and tells the chart's listener; a
// second tap on the same point clears it. Replaces
// com.github.mikephil.charting.listener.ChartTouchListener.
package com.github.mikephil.charting.charts;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener implements View.OnTouchListener {

    private final CombinedChart chart;
    private Highlight lastHighlighted;

    ChartTouchListener(CombinedChart chart) {
        this.chart = chart;
    }

    public void setLastHighlighted(Highlight high) {
        lastHighlighted = high;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a lifted finger counts; MPAndroidChart's listener also drags, flings and zooms.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Highlight h = chart.highlightAt(event.getX(), event.getY());
        if (h == null || (lastHighlighted != null && h.getX() == lastHighlighted.getX()
                && h.getDataSetIndex() == lastHighlighted.getDataSetIndex())) {
            lastHighlighted = null;
            chart.highlightValue(null, true);
        } else {
            lastHighlighted = h;
            chart.highlightValue(h, true);
        }
        return true;
    }
}
