/*
 * Keeps purchases and product details in two separate maps, each keyed by SKU, and answers lookups
 * by SKU or by item type. Adding an entry whose SKU is already present replaces the old one, and a
 * lookup of an unknown SKU returns null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {
    Map<String, Purchase> purchasesBySku = new HashMap();
    Map<String, ProductDetails> detailsBySku = new HashMap();

    ItemRegistry() {
    }

    public ProductDetails getDetails(String sku) {
        return (ProductDetails)this.detailsBySku.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return (Purchase)this.purchasesBySku.get(sku);
    }

    /**
     * Scans every stored purchase, so the cost grows with the number of purchases; the result
     * order follows the HashMap and is not fixed.
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList();

        for (Purchase p : this.purchasesBySku.values()) {
            if(p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }

        return result;
    }

    void addDetails(ProductDetails details) {
        this.detailsBySku.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        this.purchasesBySku.put(purchase.getSku(), purchase);
    }
}
