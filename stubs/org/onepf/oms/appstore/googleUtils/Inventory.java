package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for OpenIAB's inventory: product details and owned purchases. */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        // Repeated SKUs both stay here; the library keeps one per SKU.
        purchases.add(p);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
