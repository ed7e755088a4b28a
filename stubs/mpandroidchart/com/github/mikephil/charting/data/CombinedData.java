// Stand-in for MPAndroidChart's CombinedData, written for the Jamar app from its callers: the line
// data and candle data shown together by a CombinedChart. Replaces
// com.github.mikephil.charting.data.CombinedData.
package com.github.mikephil.charting.data;

public class CombinedData {

    private LineData lineData;
    private CandleData candleData;

    public void setData(LineData data) {
        // Only stores the data, unlike MPAndroidChart, which also recomputes the ranges.
        lineData = data;
    }

    public void setData(CandleData data) {
        candleData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public CandleData getCandleData() {
        return candleData;
    }
}
