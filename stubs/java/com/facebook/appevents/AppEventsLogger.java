package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

/**
 * Stand-in for the Facebook app-events logger. There is no events server here: activating the app
 * is only written to the log when APP_EVENTS logging is on.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
        }
    }
}
