package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the KT olleh market's in-app purchase screen. The KT store is not here: a purchase
 * is answered on the main thread with an error (unpaid), unless a test sets {@link #paid}; then
 * it completes with a new transaction id.
 */
public class KTInAppActivity extends Activity {
    /** Whether the store takes payment; only tests set it. */
    public static boolean paid = false;

    private OnInAppListener listener;

    public void init(OnInAppListener listener) {
        this.listener = listener;
    }

    public void purchase(String appId, final String productId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (productId == null) {
                    listener.OnError("E002", "no product");
                } else if (paid) {
                    listener.OnResultPurchase(UUID.randomUUID().toString());
                } else {
                    listener.OnError("E001", "payment not made");
                }
            }
        });
    }
}
