package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps icon factory: default marker icons of a given hue (0..360).
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
