package com.ixbevan.opticexpo.Utility;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have no Activity at hand (UserUtility reads it
 * in its static initialiser).
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
