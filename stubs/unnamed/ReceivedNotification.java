// Stand-in for the push library's received-notification result: the push's JSON payload as it arrived.
package unnamed;

import org.json.JSONObject;

public class ReceivedNotification {
    final JSONObject json;

    ReceivedNotification(JSONObject json) {
        this.json = json;
    }
}
