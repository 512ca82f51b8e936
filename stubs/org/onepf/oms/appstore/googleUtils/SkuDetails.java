package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for OpenIAB's product details, read from the store's JSON. */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Throws without productId; the library's optString would not.
        sku = o.getString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
