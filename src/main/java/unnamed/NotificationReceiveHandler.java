/*
 * Runs when a notification arrives and only logs its customkey value, if the payload has
 * additional data containing that key.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

public class NotificationReceiveHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;

        if (data != null) {
            // A missing key yields null here, so nothing is logged for it.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
