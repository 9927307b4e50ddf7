package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps gesture settings. Nothing is drawn or touched here, so the switches
 * the app sets have no effect.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
