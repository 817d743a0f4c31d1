// Stand-in for the store's in-app billing service, which cannot be had here. It answers as a store
// that sells premium, premium2 and premium3 and holds no purchase; a purchase attempt ends unpaid,
// as a failure. Only a test's own call to recordTestPurchase adds a purchase.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(OperationResult result);
    }

    public interface InventoryFinishedListener {
        void onQueryInventoryFinished(OperationResult result, ItemRegistry inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(OperationResult result, Purchase purchase);
    }

    static final String ITEM_TYPE_INAPP = "inapp";

    // The store's standard response codes, described in order from 0
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ERROR = 6;
    private static final String[] DESCRIPTIONS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    // The store's catalogue: SKU and price
    private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
    static {
        PRICES.put("premium", "€0.99");
        PRICES.put("premium2", "€1.99");
        PRICES.put("premium3", "€2.99");
    }

    // Purchases the store holds; only tests record any
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;

    public BillingHelper(Context context, String key) {
    }

    public static void recordTestPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public static void clearTestPurchases() {
        purchases.clear();
    }

    public static String getResponseDescription(int code) {
        if (code < 0 || code >= DESCRIPTIONS.length)
            return code + ":Unknown";
        return code + ":" + DESCRIPTIONS[code];
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void logDebug(String message) {
        if (debug)
            Log.d("BillingHelper", message);
    }

    // Answers, like the store, on the main thread after the call returns
    public void startSetup(final SetupFinishedListener listener) {
        logDebug("Starting billing setup.");
        handler.post(new Runnable() {
            public void run() {
                // Setup always reports success here, whereas the real billing service can report
                // billing as unavailable (code 3) when it cannot be bound.
                listener.onSetupFinished(new OperationResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventory(final boolean querySkuDetails, final List<String> moreSkus,
            final InventoryFinishedListener listener) {
        logDebug("Querying inventory.");
        handler.post(new Runnable() {
            public void run() {
                ItemRegistry inventory = new ItemRegistry();
                OperationResult result = new OperationResult(RESPONSE_OK, "Inventory refresh successful.");
                try {
                    for (Purchase p : purchases)
                        inventory.addPurchase(p);
                    if (querySkuDetails) {
                        for (String sku : moreSkus) {
                            if (PRICES.containsKey(sku)) {
                                JSONObject json = new JSONObject().put("productId", sku)
                                        .put("type", ITEM_TYPE_INAPP).put("price", PRICES.get(sku));
                                inventory.addDetails(new ProductDetails(sku, json.toString()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    result = new OperationResult(RESPONSE_ERROR, "Error parsing JSON response.");
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchase(Activity activity, final String sku, int requestCode,
            final PurchaseFinishedListener listener, String payload) {
        logDebug("Launching purchase flow for " + sku);
        handler.post(new Runnable() {
            public void run() {
                // Every purchase ends with code 1 and a null purchase, whatever the SKU. The
                // activity, request code and payload are unused, whereas a real flow opens the
                // store's purchase screen.
                listener.onPurchaseFinished(new OperationResult(RESPONSE_USER_CANCELED,
                        "Purchase of " + sku + " was not paid."), null);
            }
        });
    }
}
