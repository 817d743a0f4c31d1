/*
 * Handles a tap on a push notification by reading keys from its additional data and starting
 * MainActivity, passing extras that tell it which screen to show. Every path starts MainActivity,
 * so opening a notification always brings the app forward; only the extras differ. After that, if
 * the tap came from an action button, it logs the button id and may show a toast. All launches use
 * the application context, so no activity has to be running.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cyrovex.beachsudoku.MainActivity;
import com.cyrovex.beachsudoku.MyApplication;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        Log.w("div","data:-"+data);
        if (data != null) {
            // optString with a null fallback makes each missing key come back as null, which the
            // branch tests below rely on.
            String CustomActivityRedirect = data.optString("activityToBeOpened", null);
            String quote_id = data.optString("quote_id", null);
            String type = data.optString("type", null);
            String ItemID = data.optString("ItemID", null);
            String Name = data.optString("Name", null);
            Boolean value = data.optBoolean("value", false);
            String redirectPackage = data.optString("redirectPackage", null);
            // The quotes screen needs all five strings present and value true; type and Name are
            // checked here but not passed on to MainActivity.
            if (CustomActivityRedirect != null && quote_id != null && type!= null && Name!=null && value && ItemID != null && CustomActivityRedirect.equals("ActivityQuotes")) {
                Log.i("OneSignalExample", "customkey set with value: " + CustomActivityRedirect);
                Log.i("OneSignalExample", "customkey set with value: " + data.optString("category_id", null));
                Intent intent = new Intent(MyApplication.getAppContext(), MainActivity.class);
                intent.putExtra("activityToBeOpened", CustomActivityRedirect);
                intent.putExtra("quote_id", quote_id);
                intent.putExtra("ItemID", ItemID);
                // NEW_TASK is required when starting an activity from a non-activity context, and
                // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MyApplication.getAppContext().startActivity(intent);
            }
            else if (CustomActivityRedirect != null && CustomActivityRedirect.equals("RateUs")) {
                Log.i("OneSignalExample", "customkey set with value: " + CustomActivityRedirect);
                Intent intent = new Intent(MyApplication.getAppContext(), MainActivity.class);
                intent.putExtra("activityToBeOpened","RateUs");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MyApplication.getAppContext().startActivity(intent);

            }
            else if (CustomActivityRedirect != null && CustomActivityRedirect.equals("ClickBanner")) {
                if(redirectPackage != null) {
                    Log.i("OneSignalExample", "customkey set with value: " + CustomActivityRedirect);
                    Intent intent = new Intent(MyApplication.getAppContext(), MainActivity.class);
                    intent.putExtra("activityToBeOpened", "ClickBanner");
                    intent.putExtra("rediectto",redirectPackage);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    MyApplication.getAppContext().startActivity(intent);
                }
                else{
                    Intent intent = new Intent(MyApplication.getAppContext(),MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    MyApplication.getAppContext().startActivity(intent);
                }
            }
            else {
                Intent intent = new Intent(MyApplication.getAppContext(),MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MyApplication.getAppContext().startActivity(intent);
            }
        }else{
            Intent intent = new Intent(MyApplication.getAppContext(),MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MyApplication.getAppContext().startActivity(intent);
        }

        // This runs after the launch, so a button press both opens the app and takes the action
        // below.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            // Only the ids ActionOne and ActionTwo show a toast; any other button id is logged and
            // nothing more.
            if (result.action.actionID.equals("ActionOne"))
                Toast.makeText(MyApplication.getAppContext(), "ActionOne Button was pressed", Toast.LENGTH_LONG).show();
            else if (result.action.actionID.equals("ActionTwo"))
                Toast.makeText(MyApplication.getAppContext(), "ActionTwo Button was pressed", Toast.LENGTH_LONG).show();
        }

    }
}
