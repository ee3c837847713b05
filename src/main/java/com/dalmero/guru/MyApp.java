/*
 * Keeps the one Application object in a static field so any code can reach a Context, and records
 * the activity now in front, which BaseActivity sets on resume and clears on pause.
 */
package com.dalmero.guru;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.parse.Parse;

/**
 * The application: initialises Parse from the manifest's keys and knows the activity in front.
 */
public class MyApp extends Application {

    private static MyApp instance;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(this);
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has stored the instance.
        return instance.getApplicationContext();
    }

    public static MyApp getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
