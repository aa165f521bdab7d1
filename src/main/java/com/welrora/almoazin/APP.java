package com.welrora.almoazin;

import android.app.Application;
import android.content.Context;

/**
 * The application; FlutterPrefs reads the Flutter side's preferences through its context.
 */
public class APP extends Application {
    /**
     * Null until onCreate runs, so getContext() called before then throws a NullPointerException.
     */
    private static APP instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
