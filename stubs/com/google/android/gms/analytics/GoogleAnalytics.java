// Stand-in for Google Analytics (play-services-analytics is not served here): it logs each
// activity start and stop instead of reporting it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "Activity started: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "Activity stopped: " + activity.getClass().getName());
    }
}
