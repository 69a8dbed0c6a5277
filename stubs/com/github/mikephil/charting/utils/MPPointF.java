// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

/** A point in pixels, taken from and given back to a small pool (recycleInstance). */
public class MPPointF {

    private static final List<MPPointF> POOL = new ArrayList<MPPointF>();

    public float x;
    public float y;

    private MPPointF() {
    }

    public static synchronized MPPointF getInstance(float x, float y) {
        MPPointF p = POOL.isEmpty() ? new MPPointF() : POOL.remove(POOL.size() - 1);
        p.x = x;
        p.y = y;
        return p;
    }

    /** Gives the point back to the pool; it must not be used afterwards. */
    public static synchronized void recycleInstance(MPPointF instance) {
        if (instance != null && POOL.size() < 20 && !POOL.contains(instance)) {
            POOL.add(instance);
        }
    }
}
