// Stand-in for MPAndroidChart's LineDataSet, written for the Jamar app from its callers: the
// entries of one line and how it is drawn. Replaces com.github.mikephil.charting.data.LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.List;

/**
 * Holds one line's entries and drawing settings; each setter stores its value as given.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int color = ColorTemplate.getHoloBlue();
    private float lineWidth = 1f;
    private int fillAlpha = 85;
    private int fillColor = ColorTemplate.getHoloBlue();
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;
    private boolean highlightEnabled = true;
    private boolean drawHighlightIndicators = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    // Points get a circle only once a radius is set.
    private float circleRadius = 0f;
    private int circleColor = Color.BLACK;
    private float circleHoleRadius = 0f;
    private int circleHoleColor = Color.WHITE;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    // Width in dp.
    public void setLineWidth(float width) {
        // Kept in dp as given; the library clamps the width to 0 through 10 and converts it to
        // pixels, so getLineWidth here returns dp where the library returns pixels.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    // Width in dp.
    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    // Size in dp.
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    // Radius in dp.
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    // Radius in dp.
    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }
}
