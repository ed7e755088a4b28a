// Stand-in for MPAndroidChart's ValueFormatter, written for the Jamar app from its callers: turns
// a value into a label; the app subclasses it for its x axes. Replaces
// com.github.mikephil.charting.formatter.ValueFormatter.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class ValueFormatter {

    // Whole numbers without decimals, others with one.
    public String getFormattedValue(float value) {
        // MPAndroidChart returns String.valueOf(value), so 5 gives 5.0 there and 5 here.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
