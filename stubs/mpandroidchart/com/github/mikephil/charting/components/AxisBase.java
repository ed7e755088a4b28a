// Stand-in for MPAndroidChart's axis base class, written for the Jamar app from its callers: the
// settings an axis shares and its range, worked out from the data unless the caller fixed it.
// Replaces com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    ValueFormatter valueFormatter = new ValueFormatter();
    int labelCount = 6;
    boolean customMinimum = false;
    float customMinimumValue;
    private boolean customMaximum = false;
    private float customMaximumValue;
    private float axisMinimum = 0f;
    private float axisMaximum = 1f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        customMaximumValue = max;
        axisMaximum = max;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    // Sets the range from the data's, keeping any minimum or maximum the caller fixed. An empty
    // range is widened by one so that values can still be placed on it.
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = customMinimum ? customMinimumValue : dataMin;
        axisMaximum = customMaximum ? customMaximumValue : dataMax;
        // Only the top moves here; MPAndroidChart widens an empty range by one on each side.
        if (axisMaximum <= axisMinimum) {
            axisMaximum = axisMinimum + 1f;
        }
    }
}
