// Stand-in for the Google Maps SDK (play-services-maps): the only served version is built on AndroidX and cannot
// draw here. Plain stand-in with only the members the app's map screens call.
package com.google.android.gms.maps;

/** Told by SupportMapFragment.getMapAsync when the map can be used. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
