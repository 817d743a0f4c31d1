/*
 * Forwards each activity lifecycle callback it receives to the matching static method on
 * ActivityStateHandler, passing only the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The saved-state bundle is dropped here; only the activity reaches the handler.
        ActivityStateHandler.onCreated(activity);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        ActivityStateHandler.onStarted(activity);
    }
    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStateHandler.onResumed(activity);
    }
    @Override
    public void onActivityPaused(Activity activity) {
        ActivityStateHandler.onPaused(activity);
    }
    @Override
    public void onActivityStopped(Activity activity) {
        ActivityStateHandler.onStopped(activity);
    }
    /**
     * Saving instance state is the one callback that is not forwarded; it does nothing.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStateHandler.onDestroyed(activity);
    }
}
