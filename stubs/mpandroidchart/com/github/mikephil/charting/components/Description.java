// Stand-in for MPAndroidChart's Description, written for the Jamar app from its callers: a text
// drawn in the lower right corner of a chart. Replaces
// com.github.mikephil.charting.components.Description.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
