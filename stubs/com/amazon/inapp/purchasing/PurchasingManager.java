package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing client. The Amazon Appstore is not here: no user is
 * signed in, and a purchase is answered FAILED (unpaid) unless a test sets {@link #paid}; then
 * the SKU is entitled and listed in purchase updates. Responses reach the observer on the main
 * thread, as the SDK delivers them.
 */
public class PurchasingManager {
    /** Whether the store takes payment; only tests set it. */
    public static boolean paid = false;
    /** SKUs the store has entitled to this user, in purchase order. */
    public static final List<String> entitled = new ArrayList<String>();

    private static BasePurchasingObserver observer;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        deliver(new Runnable() {
            public void run() {
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        deliver(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
            }
        });
        return UUID.randomUUID().toString();
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse.PurchaseRequestStatus status;
        if (sku == null || sku.length() == 0) {
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        } else if (entitled.contains(sku)) {
            status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        } else if (paid) {
            entitled.add(sku);
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        } else {
            status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        }
        deliver(new Runnable() {
            public void run() {
                Receipt receipt = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku) : null;
                observer.onPurchaseResponse(new PurchaseResponse(requestId, status, receipt));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        deliver(new Runnable() {
            public void run() {
                int from = offset == Offset.BEGINNING ? 0 : Integer.parseInt(offset.toString());
                Set<Receipt> receipts = new LinkedHashSet<Receipt>();
                for (String sku : entitled.subList(Math.min(from, entitled.size()), entitled.size())) {
                    receipts.add(new Receipt(sku));
                }
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, receipts, Offset.after(entitled.size())));
            }
        });
        return requestId;
    }

    private static void deliver(final Runnable response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (observer != null) {
                    response.run();
                }
            }
        });
    }
}
