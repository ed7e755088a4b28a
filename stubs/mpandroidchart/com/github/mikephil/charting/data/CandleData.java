// Stand-in for MPAndroidChart's CandleData, written for the Jamar app from its callers: the
// candle data sets of a chart. Replaces com.github.mikephil.charting.data.CandleData.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet, CandleEntry> {

    public CandleDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
