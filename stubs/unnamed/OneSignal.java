// Stand-in for the OneSignal push library's entry point (the library is not served here): init keeps
// the app's handlers, tracks activities and fetches the advertising id; pushes reach the handlers
// through PushExtenderService.
package unnamed;

import android.app.Application;
import android.content.Context;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    static NotificationOpenedHandler openHandler;
    static NotificationReceivedHandler receiveHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    static void notificationReceived(OSNotification notification) {
        // This and notificationOpened throw NullPointerException when their handler is unset; the
        // real library does not throw.
        receiveHandler.notificationReceived(notification);
    }

    static void notificationOpened(OSNotification notification, String actionID) {
        openHandler.notificationOpened(new OSNotificationOpenResult(notification, new OSNotificationAction(actionID)));
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openHandler;
        private NotificationReceivedHandler receiveHandler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setOpenHandler(NotificationOpenedHandler handler) {
            openHandler = handler;
            return this;
        }

        public Builder setReceiveHandler(NotificationReceivedHandler handler) {
            receiveHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.openHandler = openHandler;
            OneSignal.receiveHandler = receiveHandler;
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            // The advertising id must be fetched off the main thread
            new Thread(new Runnable() {
                public void run() {
                    new GoogleAdvertisingIdFetcher().fetchAdvertisingId(context);
                }
            }).start();
        }
    }
}
