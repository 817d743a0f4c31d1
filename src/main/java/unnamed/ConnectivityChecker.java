/*
 * Reports whether the device has a connected active network, asking the system connectivity
 * service on every call and keeping no state.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {

    /** True when the active network is connected. */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
