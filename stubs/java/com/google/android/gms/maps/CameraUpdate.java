// Stand-in for a Google Maps CameraUpdate (the maps renderer cannot run here): a new camera
// target and/or zoom level; null / NaN leave that part unchanged.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
