/*
 * Robolectric tests for the app's push handling, activity tracking, advertising id fetch, Firebase
 * token refresh and permission helpers. A push is built as a JSON payload and handed to
 * MyNotificationExtenderService as an Intent extra. The notification it posts is then read back
 * from the shadow NotificationManager. A tap replays the PendingIntent's saved intent through the
 * same service and reads the next activity it started. Two statics carry state between tests:
 * ActivityStateHandler.curActivity is cleared before each test, and GoogleAdvertisingIdFetcher's
 * advertisingId is cleared after each test through reflection. Results the app only logs are
 * checked through ShadowLog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyrovex.beachsudoku.FirebaseIDService;
import com.cyrovex.beachsudoku.MainActivity;
import com.cyrovex.beachsudoku.MyNotificationExtenderService;
import com.cyrovex.beachsudoku.R;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read back through this manager's shadow, so only notifications posted
     * through this service count.
     */
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // curActivity is static, so an activity left there by an earlier test would break the
        // assertSame checks below.
        ActivityStateHandler.curActivity = null;
    }

    @After
    public void tearDown() throws Exception {
        // The field is static, so the target object is null. Clearing it keeps the id set in
        // advertisingIdIsNull… from reaching other tests.
        adIdField().set(null, null);
    }

    /** Sends a push as the push library delivers it and returns the notification it posted. */
    private Notification push(String data, String buttons) throws Exception {
        // The title and body keys are always present. The lenient org.json parser accepts the
        // single quotes and unquoted keys used in every payload here.
        JSONObject json = new JSONObject("{title:'T',body:'B'}");
        if (data != null) json.put("additionalData", new JSONObject(data));
        if (buttons != null) json.put("buttons", new org.json.JSONArray(buttons));
        // The list is emptied first, so the count of 1 below comes from this push alone.
        manager.cancelAll();
        run(new Intent(app, MyNotificationExtenderService.class)
                .putExtra(PushExtenderService.EXTRA_PAYLOAD, json.toString()));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification or one of its buttons; returns the activity that was started. */
    private Intent open(PendingIntent tap) {
        // The saved intent goes to MyNotificationExtenderService whatever component it names, in
        // the same way run() starts a push.
        run(shadowOf(tap).getSavedIntent());
        // Taking the next started activity removes it from the queue, so a later call returns null
        // unless another activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void run(Intent intent) {
        // A fresh service is built, created and started with startId 1 on every call.
        Robolectric.buildService(MyNotificationExtenderService.class, intent).create().startCommand(0, 1);
    }

    private static boolean logged(String tag, String text) {
        // A match is a substring of any message logged under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text)) return true;
        return false;
    }

    private static Field adIdField() throws Exception {
        // setAccessible lets the tests write the field whatever its declared access.
        Field f = GoogleAdvertisingIdFetcher.class.getDeclaredField("advertisingId");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void pushIsPostedWithLargeIconAndColourAndReachesReceiveHandler() throws Exception {
        Notification n = push("{customkey:'k1'}", null);
        // 0xFF0000FF is opaque blue in ARGB.
        assertEquals(0xFF0000FF, n.color);
        assertNotNull(n.getLargeIcon());
        assertTrue(logged("OneSignalExample", "customkey set with value: k1"));

        // The log is cleared so that the checks below see only the second push, which has no
        // additionalData and so logs no customkey line.
        ShadowLog.clear();
        push(null, null);
        assertTrue(logged("OneSignalExample", "Notification displayed with id"));
        assertTrue(!logged("OneSignalExample", "customkey"));
    }

    @Test
    public void openingEachPayloadStartsMainActivityWithItsExtras() throws Exception {
        // Each row holds the payload, then the expected activityToBeOpened extra, then,
        // optionally, the expected rediectto extra (null when it is absent). Row 2 names
        // ActivityQuotes but lacks type, ItemID, Name and value, so it expects no
        // activityToBeOpened. Row 5 names ClickBanner without redirectPackage and likewise expects
        // none.
        String[][] cases = {
                {"{activityToBeOpened:'ActivityQuotes',quote_id:'1',type:'t',ItemID:'2',Name:'n',value:true}", "ActivityQuotes"},
                {"{activityToBeOpened:'ActivityQuotes',quote_id:'1'}", null},
                {"{activityToBeOpened:'RateUs'}", "RateUs", null},
                {"{activityToBeOpened:'ClickBanner',redirectPackage:'com.other.app'}", "ClickBanner", "com.other.app"},
                {"{activityToBeOpened:'ClickBanner'}", null},
                {null, null},
        };
        for (String[] c : cases) {
            Intent started = open(push(c[0], null).contentIntent);
            assertEquals(c[0], MainActivity.class.getName(), started.getComponent().getClassName());
            // The flags are compared exactly, so any added flag fails the test.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
            Bundle extras = started.getExtras();
            assertEquals(c[0], c[1], extras == null ? null : extras.getString("activityToBeOpened"));
            assertEquals(c[0], c.length > 2 ? c[2] : null, extras == null ? null : extras.getString("rediectto"));
            // A quote_id extra is expected only when ActivityQuotes is the expected target.
            assertEquals(c[0], "ActivityQuotes".equals(c[1]) ? "1" : null, extras == null ? null : extras.getString("quote_id"));
            // Each tap starts exactly one activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // A plain notification tap never shows a toast; only the buttons in the next test do.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void buttonsShowTheirToastAfterOpeningTheApp() throws Exception {
        // The third button's id matches neither handled id. It still opens the app but adds no
        // toast, so the count ends at 2.
        Notification n = push(null, "[{id:'ActionOne',text:'1'},{id:'ActionTwo',text:'2'},{id:'Other',text:'3'}]");
        assertEquals(3, n.actions.length);
        assertNotNull(open(n.actions[0].actionIntent));
        assertEquals("ActionOne Button was pressed", ShadowToast.getTextOfLatestToast());
        assertNotNull(open(n.actions[1].actionIntent));
        assertEquals("ActionTwo Button was pressed", ShadowToast.getTextOfLatestToast());
        assertNotNull(open(n.actions[2].actionIntent));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void appInitTracksActivitiesAndFetchesAdIdOffTheMainThread() throws Exception {
        // setup() runs the activity through create, start and resume. curActivity then being this
        // activity shows that the resume reached ActivityStateHandler.
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(shown, ActivityStateHandler.curActivity);
        // The fetch runs on its own thread: wait for its answer (no Play services here)
        for (int i = 0; i < 200 && !logged("OneSignal", "Error getting Google Ad id"); i++) Thread.sleep(50);
        assertTrue(logged("OneSignal", "GooglePlayServicesNotAvailableException"));
        // AdvertisingIdClient throws IllegalStateException when it is called on the main thread,
        // so the absence of that message shows the fetch ran elsewhere.
        assertTrue(!logged("OneSignal", "IllegalStateException"));
    }

    @Test
    public void lifecycleKeepsTheActivityInFront() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), ActivityStateHandler.curActivity);
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity is no longer current, so its stop and destroy leave the second in
        // place.
        first.stop().destroy();
        assertSame(second.get(), ActivityStateHandler.curActivity);
        // Pausing alone keeps an activity current; only stop or destroy clears it.
        second.pause();
        assertSame(second.get(), ActivityStateHandler.curActivity);
        second.stop();
        assertNull(ActivityStateHandler.curActivity);
        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).setup();
        // destroy() without a stop also clears the current activity.
        third.destroy();
        assertNull(ActivityStateHandler.curActivity);
    }

    @Test
    public void advertisingIdIsNullWithoutPlayServicesAndTheEarlierIdIsKept() throws Exception {
        adIdField().set(null, "earlier-id");
        assertNull(new GoogleAdvertisingIdFetcher().fetchAdvertisingId(app));
        final String[] answer = {"unset"};
        // The fetch is also tried off the main thread. answer stays "unset" if the worker has not
        // finished within the 10 s join, and then assertNull fails.
        Thread worker = new Thread(() -> answer[0] = new GoogleAdvertisingIdFetcher().fetchAdvertisingId(app));
        worker.start();
        worker.join(10000);
        assertNull(answer[0]);
        // A failed fetch returns null but leaves the stored id unchanged.
        assertEquals("earlier-id", GoogleAdvertisingIdFetcher.getAdvertisingId());
    }

    @Test
    public void tokenRefreshInitialisesFirebase() {
        // With the instances cleared, the default FirebaseApp read below must have been created by
        // the service's token refresh.
        FirebaseApp.clearInstancesForTest();
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.google_app_id),
                FirebaseApp.getInstance().getOptions().getApplicationId());
    }

    public static class ListenerActivity extends Activity implements PermissionCompat.PermissionRequestListener {
        int toldCode = -1;
        /**
         * This starts true, so the check at the end passes only if the callback ran and found no
         * permission request made yet.
         */
        boolean requestedBeforeTold = true;

        @Override
        public void onPermissionRequested(int requestCode) {
            toldCode = requestCode;
            requestedBeforeTold = shadowOf(this).getLastRequestedPermission() != null;
        }
    }

    @Test
    public void permissionCheckAndRequest() {
        String camera = Manifest.permission.CAMERA;
        // The Robolectric application starts with no permissions granted.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionCompat.PermissionChecker.checkSelfPermission(app, camera));
        shadowOf(app).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionCompat.PermissionChecker.checkSelfPermission(app, camera));

        ListenerActivity listener = Robolectric.buildActivity(ListenerActivity.class).setup().get();
        PermissionCompat.PermissionRequest.requestPermissions(listener, new String[] {camera}, 7);
        assertEquals(7, listener.toldCode);
        // The listener is told before the system request is made.
        assertTrue(!listener.requestedBeforeTold);
        assertEquals(7, shadowOf(listener).getLastRequestedPermission().requestCode);
        assertEquals(camera, shadowOf(listener).getLastRequestedPermission().requestedPermissions[0]);

        // An activity that is not a listener still gets the request.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionCompat.PermissionRequest.requestPermissions(plain, new String[] {camera}, 8);
        assertEquals(8, shadowOf(plain).getLastRequestedPermission().requestCode);
    }
}
