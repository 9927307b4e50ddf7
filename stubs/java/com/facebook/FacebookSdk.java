package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK setup. There is no SDK server to reach, so initialising sets up
 * nothing; it keeps the enabled logging behaviours (GraphRequest logs its requests when REQUESTS is on).
 */
public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }
}
