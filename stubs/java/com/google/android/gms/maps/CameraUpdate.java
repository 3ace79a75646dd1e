// Stand-in for a Google Maps CameraUpdate (the maps renderer cannot run here): a new camera
// target, or null for an update (such as a zoom) that leaves the target unchanged.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
