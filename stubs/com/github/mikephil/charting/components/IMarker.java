// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Something the chart draws at the selected bar. */
public interface IMarker {

    /** Called with the selected entry before each draw, so the marker can show its values. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker with its point at (posX, posY), the top centre of the selected bar. */
    void draw(Canvas canvas, float posX, float posY);
}
