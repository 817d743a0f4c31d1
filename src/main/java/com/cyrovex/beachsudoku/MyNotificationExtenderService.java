package com.cyrovex.beachsudoku;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import unnamed.PushExtenderService;
import unnamed.ReceivedNotification;

/**
 * Adjusts incoming push notifications before they are displayed:
 * sets the app icon as large icon and a custom color.
 */
public class MyNotificationExtenderService extends PushExtenderService {

    @Override
    protected boolean onNotificationReceived(ReceivedNotification receivedResult) {
        // Overrides how this push is shown. Returning true tells the push library that the
        // notification has been handled here.
        PushExtenderService.OverrideSettings overrideSettings = new PushExtenderService.OverrideSettings();

        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.mipmap.ic_launcher));
                return builder.setColor(Color.BLUE);
            }
        };

        // Displays the notification with the settings above and
        // returns the Android notification id of the displayed notification.
        long androidNotificationId = displayNotification(overrideSettings).androidNotificationId;

        Log.d("OneSignalExample", "Notification displayed with id: " + androidNotificationId);

        return true;
    }

}
