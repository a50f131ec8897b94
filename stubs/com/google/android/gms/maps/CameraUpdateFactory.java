package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Part of the plain stand-in for the Google Maps renderer. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * The zoom is dropped here, unlike the library, whose update also sets it.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
