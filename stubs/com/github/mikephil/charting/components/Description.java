// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's description; the app only switches it off, and no text is ever given to it. */
public class Description extends ComponentBase {
}
