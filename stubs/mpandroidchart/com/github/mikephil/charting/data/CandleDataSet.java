// Stand-in for MPAndroidChart's CandleDataSet, written for the Jamar app from its callers: the
// entries of one set of candles, drawn as shadow bars. Replaces
// com.github.mikephil.charting.data.CandleDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    private int shadowColor = Color.DKGRAY;
    private float shadowWidth = 3f;
    private float formLineWidth = 1f;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    // Width in dp.
    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    @Override
    float low(CandleEntry e) {
        // MPAndroidChart takes low and high as given, without this swap.
        return Math.min(e.getHigh(), e.getLow());
    }

    @Override
    float high(CandleEntry e) {
        return Math.max(e.getHigh(), e.getLow());
    }
}
