package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps marker description. Nothing is drawn here: it keeps the position,
 * to be read back; title and icon only chain.
 */
public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
