// Stand-in for MPAndroidChart's ViewPortHandler, written for the Jamar app from its callers: keeps
// the zoom limits; this chart does not zoom. Replaces
// com.github.mikephil.charting.utils.ViewPortHandler.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleX(float scale) {
        // Stored as given, unlike MPAndroidChart, which treats 0 as no limit.
        maxScaleX = scale;
    }

    public void setMaximumScaleY(float scale) {
        maxScaleY = scale;
    }
}
