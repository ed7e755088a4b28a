// Stand-in for MPAndroidChart's YAxis, written for the Jamar app from its callers: the left or
// right vertical axis of a chart. Replaces com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    // Every data set is drawn against the left axis.
    public enum AxisDependency {
        LEFT
    }

    private boolean startAtZero = false;

    public void setAxisMinValue(float min) {
        customMinimum = true;
        customMinimumValue = min;
    }

    // Takes zero into the range when the data's own minimum is above it.
    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // MPAndroidChart fixes the minimum at zero instead.
        super.calculate(startAtZero ? Math.min(0f, dataMin) : dataMin, dataMax);
    }
}
