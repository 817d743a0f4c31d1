/*
 * Parses a product JSON string into fields, keeping the raw JSON and the given sku alongside the
 * parsed values.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;
    String productId;

    public ProductDetails(String sku, String json) throws JSONException {
        this.sku = sku;
        this.json = json;
        // Malformed JSON throws JSONException here; missing keys become empty strings through
        // optString instead of failing.
        JSONObject object = new JSONObject(this.json);
        this.productId = object.optString("productId");
        this.type = object.optString("type");
        this.price = object.optString("price");
        this.title = object.optString("title");
        this.description = object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return this.sku;
    }

    public String getPrice() {
        return this.price;
    }

    @Override
    public String toString() {
        // Prints the raw JSON, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
