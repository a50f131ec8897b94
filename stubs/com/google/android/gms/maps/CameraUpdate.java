package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Part of the plain stand-in for the Google Maps renderer: a camera target; the zoom is not kept. */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
