/*
 * Groups small compatibility helpers: a permission check that falls back to -1 if the check
 * throws, a color lookup chosen by API level, and a permission request that first tells the
 * activity the request code when it implements PermissionRequestListener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PermissionCompat {
    static class PermissionChecker {
        static int checkSelfPermission(Context context, String permission) {
            // -1 is what remains if checkPermission throws, and it equals
            // PackageManager.PERMISSION_DENIED.
            int status = -1;
            try {
                status = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            } catch (Throwable t) {
                // the above function shouldn't throw but just in case
                Log.e("OneSignal", "checkSelfPermission failed, returning PERMISSION_DENIED");
            }
            return status;
        }

        static int getColorCompat(Context context, int id) {
            // Context.getColor exists from API 23 on, so older releases use Resources.getColor.
            if (Build.VERSION.SDK_INT > 22) {
                return context.getColor(id);
            } else {
                return context.getResources().getColor(id);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    static class MarshmallowPermissions {
        static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            // The listener is told the request code before requestPermissions is called.
            if (activity instanceof PermissionRequestListener) {
                ((PermissionRequestListener)activity).onPermissionRequested(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static class PermissionRequest {
        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            MarshmallowPermissions.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Implemented by an activity that wants each request code before requestPermissions runs.
     */
    interface PermissionRequestListener {
        void onPermissionRequested(int requestCode);
    }
}
