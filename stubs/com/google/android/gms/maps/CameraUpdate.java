// Stand-in for the Google Maps SDK (play-services-maps): the only served version is built on AndroidX and cannot
// draw here. Plain stand-in with only the members the app's map screens call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the map looks: the point at the centre of the view and the zoom level. Made by CameraUpdateFactory. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
