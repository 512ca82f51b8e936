package com.sec.android.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Samsung's IAP app: its service lists the items in {@link #items} (item JSON with
 * mItemId and mReserved1, the game's SKU), and its account and payment screens answer through
 * {@link #resultCode} and {@link #paymentData}. No account is signed in and nothing is paid
 * unless a test sets {@link #paid}; then the account screen signs in and the payment completes.
 */
public class SamsungIapService extends IAPConnector.Stub {
    /** Items of the game's item group, as item JSON. */
    public static final List<String> items = new ArrayList<String>();
    /** Whether the store signs in and takes payment; only tests set it. */
    public static boolean paid = false;

    @Override
    public Bundle init(int mode) {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", 0);
        result.putString("ERROR_STRING", "");
        return result;
    }

    @Override
    public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
        Bundle result = new Bundle();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = startNum - 1; i >= 0 && i < items.size() && i < endNum; i++) {
            list.add(items.get(i));
        }
        result.putInt("STATUS_CODE", 0);
        result.putStringArrayList("RESULT_LIST", list);
        return result;
    }

    /** The result code that the account and payment screens return. */
    public static int resultCode() {
        return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The data that the payment screen returns for the intent that started it. */
    public static Intent paymentData(Intent request) throws JSONException {
        Bundle extras = request.getExtras();
        String itemId = extras.getString("ITEM_ID");
        JSONObject purchase = new JSONObject().put("mItemId", itemId)
                .put("mPaymentId", paid ? UUID.randomUUID().toString() : "")
                .put("mPurchaseDate", Long.toString(System.currentTimeMillis()));
        Bundle data = new Bundle();
        data.putInt("STATUS_CODE", paid ? 0 : 1);
        data.putString("RESULT_OBJECT", purchase.toString());
        return new Intent().putExtras(data);
    }
}
