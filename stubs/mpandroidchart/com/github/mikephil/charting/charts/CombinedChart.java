// Stand-in for MPAndroidChart's CombinedChart, written for the Jamar app from its callers: a View
// that draws candle bars and lines together (see Chart), lets a tap select the nearest line
// point and tells a listener about selections. Replaces
// com.github.mikephil.charting.charts.CombinedChart.
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChart extends Chart {

    // Only candles and lines are drawn.
    public enum DrawOrder {
        BAR, BUBBLE, CANDLE, LINE, SCATTER
    }

    private CombinedData data;
    private OnChartValueSelectedListener selectionListener;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final ChartTouchListener touchListener = new ChartTouchListener(this);

    public CombinedChart(Context context) {
        super(context);
        setOnTouchListener(touchListener);
    }

    public void setData(CombinedData data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    @Override
    CandleData getCandleData() {
        return data == null ? null : data.getCandleData();
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // Shows the highlight (null clears it) and, if asked, tells the listener.
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null ? null : entryFor(high);
        // The touch listener's last highlight is left unchanged, while MPAndroidChart resets it
        // here.
        highlighted = e == null ? null : new Highlight[] {high};
        if (callListener && selectionListener != null) {
            if (e == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, high);
            }
        }
        invalidate();
    }

    // Shows these highlights, or none for null, without telling the listener.
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    // The largest y span shown on the left axis.
    public void setVisibleYRangeMaximum(float maxYRange, YAxis.AxisDependency axis) {
        // The axis argument is ignored and the left axis top is cut to its minimum plus this span;
        // MPAndroidChart limits zoom instead.
        visibleYRangeMaximum = maxYRange;
        invalidate();
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public ChartTouchListener getOnTouchListener() {
        return touchListener;
    }

    // The visible line point nearest to a place on the view, or null if there is none.
    Highlight highlightAt(float x, float y) {
        LineData lineData = getLineData();
        if (lineData == null) {
            return null;
        }
        Highlight nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ILineDataSet set = lineData.getDataSetByIndex(i);
            if (!set.isVisible()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                double d = Math.hypot(x - pixelX(e.getX()), y - pixelY(e.getY()));
                if (d < nearestDistance) {
                    nearestDistance = d;
                    nearest = new Highlight(e.getX(), i, 0);
                }
            }
        }
        return nearest;
    }
}
