package com.google.android.gms.maps;

/** Part of the plain stand-in for the Google Maps renderer (see MapView). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
