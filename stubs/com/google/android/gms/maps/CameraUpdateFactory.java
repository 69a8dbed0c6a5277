// Stand-in for the Google Maps SDK (play-services-maps): the only served version is built on AndroidX and cannot
// draw here. Plain stand-in with only the members the app's map screens call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the map on latLng at that zoom level (0 = the whole world is 256dp wide, each step doubles it). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
