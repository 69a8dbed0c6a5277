// Stand-in for the Fabric SDK (io.fabric), which no registry serves: only the members this app calls.
// Plain stand-in: no kit is started and nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
