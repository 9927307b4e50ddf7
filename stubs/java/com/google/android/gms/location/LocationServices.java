package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Play services location entry point: only the API key a client is built with.
 */
public final class LocationServices {
    public static final Api<Void> API = new Api<>();

    private LocationServices() {
    }
}
