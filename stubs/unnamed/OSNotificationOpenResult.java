// Stand-in for the push library's open result: which notification was opened, and how.
package unnamed;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;

    OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }
}
