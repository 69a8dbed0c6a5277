// Stand-in for the Fabric SDK (io.fabric), which no registry serves: only the members this app calls.
// Plain stand-in: nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** Starts the given kits once for the whole app; later calls return the same instance. */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits == null ? new Kit[0] : kits);
        }
        return singleton;
    }
}
