package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps marker icon. Nothing is drawn here, so it holds nothing.
 */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
