/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * starts OneSignal push handling with open and receive handlers when the app process starts.
 */
package com.cyrovex.beachsudoku;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import unnamed.NotificationOpenHandler;
import unnamed.NotificationReceiveHandler;
import unnamed.OneSignal;

public class MyApplication extends Application {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        OneSignal.startInit(this)
                .setOpenHandler(new NotificationOpenHandler())
                .setReceiveHandler(new NotificationReceiveHandler())
                .init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before the rest of the
        // app's startup code runs.
        MultiDex.install(this);
    }
}
