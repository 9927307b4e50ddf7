package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps ready callback: receives the MapView's map.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
