// Stand-in for the push library's notification: its payload's additional data.
package unnamed;

import org.json.JSONObject;

public class OSNotification {
    public Payload payload = new Payload();

    public static class Payload {
        public JSONObject additionalData;
    }

    OSNotification(JSONObject json) {
        payload.additionalData = json.optJSONObject("additionalData");
    }
}
