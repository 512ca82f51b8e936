/*
 * Collects the store's product descriptions and the user's owned purchases, each in its own map
 * keyed by SKU. The package-private adders fill the maps, and readers get back copied lists or a
 * single lookup.
 */
package org.telvovex.integrations.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The products the store described and the purchases the user owns, from one query. */
public class Inventory {
    /**
     * Insertion order is kept, so lists come back in the order entries were added. A second entry
     * for the same SKU replaces the first but keeps its place.
     */
    private final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    public List<String> getAllSkus() {
        // Only described products are listed. A SKU that has a purchase but no details is absent
        // here.
        return new ArrayList<String>(details.keySet());
    }

    public SkuDetails getSkuDetails(String sku) {
        // Returns null for a SKU that was never added.
        return details.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }
}
