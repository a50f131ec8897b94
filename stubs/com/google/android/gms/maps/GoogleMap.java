package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Part of the plain stand-in for the Google Maps renderer: keeps the camera target and the markers. */
public final class GoogleMap {

    public LatLng cameraTarget;
    public final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    /**
     * Returns nothing here, unlike the library, which returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
