// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns a position on an axis into the label drawn there. */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
