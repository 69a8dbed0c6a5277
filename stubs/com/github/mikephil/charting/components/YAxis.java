// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** A vertical axis (the chart has one on the left and one on the right). */
public class YAxis extends AxisBase {

    /** Where the labels go relative to the drawing area. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /** Which axis the values are measured against (the bars use the left one). */
    public enum AxisDependency {
        LEFT
    }

    private float mSpaceTop = 10f;

    public void setPosition(YAxisLabelPosition pos) {
        // OUTSIDE_CHART is the only position: the labels are always drawn beside the drawing area.
    }

    /** Room left above the highest value, in percent of the whole range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        mAxisMaximum += (mAxisMaximum - mAxisMinimum) * mSpaceTop / 100f;
    }
}
