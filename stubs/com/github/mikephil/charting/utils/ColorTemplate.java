// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.utils;

/** Colour lists for bar sets. */
public class ColorTemplate {

    /** One colour for every bar (the app's primary blue, colorPrimary). */
    public static final int[] SINGLE_COLRS = {0xFF034997};
}
