package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for OpenIAB's purchase, read from the store's purchase JSON. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final int purchaseState;

    /**
     * itemType and appstoreName are ignored here, while the library keeps them; token and
     * developerPayload are not read either.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
