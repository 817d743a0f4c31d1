/*
 * Holds one purchase record: the given item type and the raw JSON text, plus the product id and
 * developer payload, both read once from that JSON in the constructor.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String itemType;
    String sku;
    String payload;
    String json;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // Malformed JSON throws JSONException, while a missing key does not throw because
        // optString is used.
        JSONObject object = new JSONObject(this.json);
        this.sku = object.optString("productId");
        this.payload = object.optString("developerPayload");
    }

    public String getItemType() {
        return this.itemType;
    }

    public String getSku() {
        return this.sku;
    }

    public String getPayload() {
        return this.payload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + json;
    }
}
