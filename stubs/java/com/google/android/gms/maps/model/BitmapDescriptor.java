package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps marker icon: here only the default marker, described by its hue.
 */
public class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
