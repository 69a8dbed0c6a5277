// Stand-in for the Crashlytics crash-report SDK, which no registry serves: only the members this app calls.
// Plain stand-in: no crash is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-report kit handed to Fabric.with. */
public class Crashlytics extends Kit {
}
