package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook app-events logger. There is no events server here, so activating the
 * app records nothing.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
