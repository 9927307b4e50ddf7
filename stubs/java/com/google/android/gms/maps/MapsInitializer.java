package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps initialiser. The factories here need no set-up, so there is
 * nothing to load; it answers 0 (success) as the real call does when it worked.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
