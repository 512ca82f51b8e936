package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service. It sells the products in {@link #catalog}
 * (product JSON by id). Unpaid, as it is unless a test sets {@link #paid}, a purchase is answered
 * as cancelled by the user. Paid, the buy intent carries the purchase that the store's screen
 * returns, and the product is owned until consumed. The store has no key of this app's: its
 * signatures are empty.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    /** The store's products: product JSON by product id. */
    public static final Map<String, String> catalog = new LinkedHashMap<String, String>();
    /** Purchase JSON of the products the user owns, by product id. */
    public static final Map<String, String> owned = new LinkedHashMap<String, String>();
    /** Whether the store takes payment; only tests set it. */
    public static boolean paid = false;

    private final Context context;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!catalog.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 4);
        } else if (owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 7);
        } else if (!paid) {
            result.putInt("RESPONSE_CODE", 1);
        } else {
            String json;
            try {
                json = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("developerPayload", developerPayload)
                        .put("purchaseToken", UUID.randomUUID().toString()).toString();
            } catch (JSONException e) {
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }
            owned.put(sku, json);
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> e : owned.entrySet()) {
            if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }
}
