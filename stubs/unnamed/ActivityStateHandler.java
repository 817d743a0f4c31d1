// Stand-in for the push library's activity state keeper: it keeps the activity now in front.
package unnamed;

import android.app.Activity;

class ActivityStateHandler {
    static Activity curActivity;

    static void onCreated(Activity activity) {
    }

    static void onStarted(Activity activity) {
    }

    static void onResumed(Activity activity) {
        curActivity = activity;
    }

    static void onPaused(Activity activity) {
    }

    static void onStopped(Activity activity) {
        if (activity == curActivity)
            curActivity = null;
    }

    static void onDestroyed(Activity activity) {
        if (activity == curActivity)
            curActivity = null;
    }
}
