// Stand-in for MPAndroidChart's Legend, written for the Jamar app from its callers: the app only
// switches it off, and this chart draws no legend. Replaces
// com.github.mikephil.charting.components.Legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
