// Stand-in for the push library's notification action: a plain open, or a button with its id.
package unnamed;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;

    OSNotificationAction(String actionID) {
        this.actionID = actionID;
        this.type = actionID == null ? ActionType.Opened : ActionType.ActionTaken;
    }
}
