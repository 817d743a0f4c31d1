// Stand-in for the push library's notification extender service (the library is not served here).
// A push arrives as an intent to the service with its JSON payload in EXTRA_PAYLOAD:
// {"title": ..., "body": ..., "additionalData": {...}, "buttons": [{"id": ..., "text": ...}]}.
// Nothing stands for the push server: a run or a test sends that intent. Tapping the notification
// or one of its buttons starts the service again with EXTRA_OPENED, which reaches the opened handler.
package unnamed;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushExtenderService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_OPENED = "opened";
    public static final String EXTRA_ACTION_ID = "actionID";
    private static final String CHANNEL = "push";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public static class DisplayedResult {
        public int androidNotificationId;
    }

    // Each notification and each of its open intents gets its own number
    private static int lastId;
    private ReceivedNotification received;

    protected abstract boolean onNotificationReceived(ReceivedNotification receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra(EXTRA_PAYLOAD));
            if (intent.getBooleanExtra(EXTRA_OPENED, false)) {
                OneSignal.notificationOpened(new OSNotification(json), intent.getStringExtra(EXTRA_ACTION_ID));
            } else {
                received = new ReceivedNotification(json);
                onNotificationReceived(received);
            }
        } catch (JSONException e) {
            SdkLogger.log(SdkLogger.LogLevel.ERROR, "Push payload is not JSON: ", e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected DisplayedResult displayNotification(OverrideSettings settings) {
        JSONObject json = received.json;
        DisplayedResult result = new DisplayedResult();
        result.androidNotificationId = ++lastId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("body"))
                .setAutoCancel(true)
                .setContentIntent(openIntent(json, null));
        JSONArray buttons = json.optJSONArray("buttons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject button = buttons.optJSONObject(i);
            builder.addAction(0, button.optString("text"), openIntent(json, button.optString("id")));
        }
        // A null settings throws here, and each call shows another notification; the real service
        // returns null for null settings or a second call.
        builder.extend(settings.extender);
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Notifications").build());
        manager.notify(result.androidNotificationId, builder.build());
        OneSignal.notificationReceived(new OSNotification(json));
        return result;
    }

    private PendingIntent openIntent(JSONObject json, String actionID) {
        Intent intent = new Intent(this, getClass())
                .putExtra(EXTRA_PAYLOAD, json.toString())
                .putExtra(EXTRA_OPENED, true)
                .putExtra(EXTRA_ACTION_ID, actionID);
        return PendingIntent.getService(this, ++lastId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
