// Stand-in for the Fabric SDK (io.fabric), which no registry serves: only the members this app calls.
package io.fabric.sdk.android;

/** A service that Fabric.with starts (here only Crashlytics). */
public abstract class Kit {
}
