/*
 * Parses one purchase's JSON in the constructor into read-only fields. The raw text and the
 * signature are kept exactly as received, so they can be handed on or checked later. Only
 * unparsable JSON makes the constructor throw.
 */
package org.telvovex.integrations.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the Play Store reports it: its JSON and the store's signature over it. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // The opt getters return an empty string or zero for absent keys. A purchase with missing
        // fields still builds, with blank or zero values.
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        // The token comes from purchaseToken when that key is present, otherwise from token,
        // otherwise it is empty.
        token = o.optString("purchaseToken", o.optString("token"));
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

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Prints the raw JSON rather than the parsed fields.
        return "Purchase:" + originalJson;
    }
}
