/*
 * Exercises the in-app purchase path: BillingHelper's recorded test purchases decide what the
 * billing check finds, MainActivity turns premium on and writes jugado, and PurchaseFlow runs a
 * purchase per tier and reports through alert dialogs. The last two tests check OperationResult's
 * message text and ItemRegistry's lookup by purchase type without any screen. Recorded purchases
 * and the premium flag outlive a test, so both are reset afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.cyrovex.beachsudoku.Host;
import com.cyrovex.beachsudoku.MainActivity;
import com.cyrovex.beachsudoku.R;
import com.cyrovex.beachsudoku.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        BillingHelper.clearTestPurchases();
        new FeatureFlags().setEnabled(false);
    }

    /**
     * Builds a purchase whose JSON carries only the product id, enough for lookups by sku.
     */
    private static Purchase purchase(String type, String sku) throws Exception {
        return new Purchase(type, "{\"productId\":\"" + sku + "\"}");
    }

    private void startMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(100);
    }

    /**
     * Reads jugado from the first row of sudokuPrueba as stored, so true and false come back as
     * strings.
     */
    private String jugado() {
        SQLiteDatabase db = new SudokuDbHelper(app, "sudokuPrueba", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT jugado FROM sudokuPrueba", null);
        c.moveToFirst();
        String v = c.getString(0);
        c.close();
        db.close();
        return v;
    }

    private static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown in this test.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void recordedPurchaseMakesMainActivityPremiumAndWritesJugado() throws Exception {
        BillingHelper.recordTestPurchase(purchase("inapp", "premium2"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network the recorded purchase is not applied and premium stays off.
        shadowOf(cm).setActiveNetworkInfo(null);
        startMain();
        assertFalse(FeatureFlags.isEnabled());

        BillingHelper.clearTestPurchases();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a network but nothing recorded, premium stays off and jugado stays "false"; only a
        // network plus a recorded premium2 purchase turns it on and stores "true".
        startMain();
        assertFalse(FeatureFlags.isEnabled());
        assertEquals("false", jugado());

        BillingHelper.recordTestPurchase(purchase("inapp", "premium2"));
        startMain();
        assertTrue(FeatureFlags.isEnabled());
        assertEquals("true", jugado());
    }

    @Test
    public void quietPurchaseOfEachTierLaunchesThatSkuAndIsRefused() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View anchor = a.findViewById(android.R.id.content);
        String[] skus = {"premium", "premium2", "premium3"};
        // Tier n launches sku skus[n - 1]; each launch is refused, so the alert starts with the
        // error, names that sku, and premium stays false.
        for (int tier = 1; tier <= 3; tier++) {
            PurchaseFlow flow = new PurchaseFlow();
            flow.startSetup(anchor, app, a, true, tier);
            Host.idle(100);
            String msg = alertText();
            assertTrue(msg, msg.startsWith("Error: " + app.getString(R.string.error_compra)));
            assertTrue(msg, msg.contains("Purchase of " + skus[tier - 1] + " was"));
            assertFalse(flow.premium);
        }
    }

    @Test
    public void quietPurchaseOfAnOwnedTierLaunchesNothingAndAPaidOneCongratulates() throws Exception {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View anchor = a.findViewById(android.R.id.content);
        BillingHelper.recordTestPurchase(purchase("inapp", "premium3"));
        PurchaseFlow flow = new PurchaseFlow();
        // Tier 3 is already owned through the recorded premium3, so premium is set with no alert.
        flow.startSetup(anchor, app, a, true, 3);
        Host.idle(100);
        assertTrue(flow.premium);
        assertNull(alertText());

        flow = new PurchaseFlow();
        flow.startSetup(anchor, app, a, true, 1);
        Host.idle(100);
        assertFalse(flow.premium);
        // Feeding the listener response 0 with the tier-1 sku shows the purchase-completed message
        // and sets premium.
        flow.purchaseListener.onPurchaseFinished(new OperationResult(0, ""), purchase("inapp", "premium"));
        assertEquals(app.getString(R.string.compra_completada), alertText());
        assertTrue(flow.premium);
    }

    @Test
    public void operationResultMessage() {
        OperationResult ok = new OperationResult(0, "");
        assertTrue(ok.isSuccess());
        assertFalse(ok.isFailure());
        // Codes map to fixed texts; a null or blank message becomes "code:text", while a real
        // message gets the code and text appended in parentheses.
        assertEquals("0:OK", ok.getMessage());
        assertEquals("1:User canceled", new OperationResult(1, "  ").getMessage());
        assertEquals("6:Error", new OperationResult(6, null).getMessage());
        OperationResult failed = new OperationResult(7, "Bought before");
        assertTrue(failed.isFailure());
        assertEquals("Bought before (response: 7:Item already owned)", failed.getMessage());
        assertEquals("IabResult: Bought before (response: 7:Item already owned)", failed.toString());
    }

    @Test
    public void skusOfType() throws Exception {
        ItemRegistry inv = new ItemRegistry();
        assertTrue(inv.getSkusOfType("inapp").isEmpty());
        inv.addPurchase(purchase("inapp", "premium"));
        inv.addPurchase(purchase("subs", "premium2"));
        inv.addPurchase(purchase("inapp", "premium3"));
        inv.addPurchase(purchase("subs", "premium3"));
        // premium3 added as inapp and then as subs is listed only under subs, so the later add
        // replaces the earlier one for that sku.
        assertEquals(Collections.singletonList("premium"), inv.getSkusOfType("inapp"));
        assertEquals(new HashSet<>(Arrays.asList("premium2", "premium3")), new HashSet<>(inv.getSkusOfType("subs")));
        assertTrue(inv.getSkusOfType("other").isEmpty());
        // An unknown or null type yields an empty list, not an error.
        assertTrue(inv.getSkusOfType(null).isEmpty());
    }
}
