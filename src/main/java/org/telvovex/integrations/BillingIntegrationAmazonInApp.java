/*
 * Runs in-app purchases through the Amazon purchasing SDK. On each activity start it registers an
 * observer and asks for the user id. requestPurchase starts a purchase, and the SDK later answers
 * through the observer, which maps each status onto a BillingIntegration native callback. The
 * shared lastOffset links the ALREADY_ENTITLED branch to the purchase-updates response. init,
 * done, activityOnStop, startBilling, restoreTransactions and onActivityResult do nothing.
 */
package org.telvovex.integrations;

import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

public class BillingIntegrationAmazonInApp {
    private static String TAG = BillingIntegrationAmazonInApp.class.getSimpleName();
    /**
     * Starts at BEGINNING, so the first updates request covers all past purchases. Each updates
     * response replaces it, so later requests continue from there.
     */
    private static Offset lastOffset = Offset.BEGINNING;

    public BillingIntegrationAmazonInApp() {
    }

    /**
     * Built with the activity that BaseIntegration returns at registration time.
     */
    private static class PurchasingObserver extends BasePurchasingObserver  {
        public PurchasingObserver() {
            super(BaseIntegration.getActivity());
        }

        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            Log.d(TAG, "onSdkAvailable, isSandboxMode = " + Boolean.toString(isSandboxMode));
        }

        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
            Log.d(TAG, "onItemDataResponse = " + itemDataResponse.getItemDataRequestStatus().toString());
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            // A null response produces no callback, so the native side gets no result for that
            // purchase.
            if (purchaseResponse != null) {
                PurchaseResponse.PurchaseRequestStatus req_st = purchaseResponse.getPurchaseRequestStatus();

                Receipt rcpt = purchaseResponse.getReceipt();
                // The item is empty when there is no receipt, which the failure branches below
                // still pass on.
                String item = rcpt != null ? rcpt.getSku() : "";
                // The SDK request id stands in as the order id, and purchaseTime stays 0 because
                // the receipt time is not read.
                String orderId = purchaseResponse.getRequestId();
                long purchaseTime = 0;
                Log.d(TAG, "onPurchaseResponse = " + (req_st != null ? req_st.toString() : ""));
                if (req_st == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                    BillingIntegration.purchaseCompleted(item, orderId, purchaseTime, "");
                } else if (req_st == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                    BillingIntegration.purchaseCancelled(item);
                    PurchasingManager.initiatePurchaseUpdatesRequest(lastOffset);
                } else if (req_st == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
                    BillingIntegration.purchaseItemUnavailable(item, true);
                } else {
                    BillingIntegration.purchaseCancelled(item);
                }
            }
        }

        @Override
        public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
            // CommonUtilites.userId is written only on success and is left unchanged otherwise.
            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                CommonUtilites.userId = getUserIdResponse.getUserId();
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            Log.d("BillingIntegrationAmazonInApp", "restoreTransactions");
            // The offset is stored before the receipts are reported, so the next updates request
            // starts after this batch.
            lastOffset = purchaseUpdatesResponse.getOffset();
            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                Log.d("BillingIntegrationAmazonInApp", receipt.toString());
                // The SKU is passed as both item and order id, and the time is the current clock
                // rather than the purchase time.
                BillingIntegration.purchaseCompleted(receipt.getSku(), receipt.getSku(), System.currentTimeMillis(),"");
            }
        }

    }

    public static void init() {
    }

    public static void done() {
    }

    public static void activityOnStart() {
        // A fresh observer is registered on every start, and nothing is unregistered in
        // activityOnStop.
        PurchasingManager.registerObserver(new PurchasingObserver());
        PurchasingManager.initiateGetUserIdRequest();
    }

    public static void activityOnStop() {
    }

    public static void startBilling() {
    }

    public static void restoreTransactions() {
    }

    public static void requestPurchase(final String item) {
        if (IntegrationConfig.IS_AMAZON_MARKET) {
            // The request id is only logged; the outcome arrives later in onPurchaseResponse.
            final String requestId = PurchasingManager.initiatePurchaseRequest(item);
            Log.d(TAG, "requestPurchase, requestId = " + requestId);
        }
    }

    public static void onActivityResult(final int request_code, final int result_code, final Intent d) {
    }
}
