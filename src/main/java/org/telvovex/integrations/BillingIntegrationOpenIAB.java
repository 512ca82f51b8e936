/*
 * Offers the same static billing entry points as the other billing integration, but through
 * OpenIabHelper limited to one named store. activityOnStart runs SetupTask, which discovers stores
 * in the background, keeps only that store, then builds the helper and starts setup. inited
 * becomes true only when setup succeeds, and activityOnStop disposes the helper and clears both
 * fields. purchasesNeedUpdateInfo, requestPurchase, onActivityResult and consume do nothing, or
 * report billing unavailable, while inited is false. Purchases from the purchase flow or an
 * inventory query go through ValidateTask, and prices come from parsing the localized price string
 * in extractPrice.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.Appstore;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.util.Logger;

public class BillingIntegrationOpenIAB {
    public static final String TAG = BillingIntegrationOpenIAB.class.getSimpleName();

    /**
     * Request code for launchPurchaseFlow; onActivityResult forwards only results that carry it.
     */
    private static final int RC_REQUEST = 871268;
    private static final String APPMETR_PKEY = "YOUR_APPMETR_KEY";
    private static final Pattern PRICE_PATTERN = Pattern.compile("[\\d\\s]+[\\.,]?\\d+");

    /**
     * Non-null from SetupTask's onPostExecute until activityOnStop; inited marks a successful
     * setup and is the guard checked before helper is used.
     */
    private static OpenIabHelper helper = null;
    private static boolean inited = false;

    private static class PriceData {
        public String currency;
        public Float value;

        public String toString() {
            return value.toString() + currency;
        }
    }

    /**
     * Unlike a silent drop, a failed verification is reported as purchaseFailed with the purchase
     * SKU; one instance per purchase because an AsyncTask executes once.
     */
    private static class ValidateTask extends AsyncTask<Integer, Integer, Boolean> {
        public Purchase purchase;

        public void validate(Purchase p) {
            purchase = p;
            execute(0);
        }

        @Override
        protected Boolean doInBackground(Integer... opt) {
            // Stays false if verification throws, so such errors are reported as failed purchases.
            boolean res = false;
            try {
                res = RobinsonAppMetr.verifyPayment(purchase.getOriginalJson(), purchase.getSignature(), APPMETR_PKEY);
            } catch (Exception e) {
                Log.e(TAG, "verifyPayment failure", e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean validationResult) {
            if (validationResult) {
                Log.d(TAG, "Purchase:" + purchase.getOriginalJson());
                Log.d(TAG, "Signature:" + purchase.getSignature());
                BillingIntegration.purchaseCompleted(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getOriginalJson());
            } else {
                BillingIntegration.purchaseFailed(purchase.getSku());
            }
        }
    }

    static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()){
                Log.d(TAG, "consume finish, SUCCESS: " + purchase + ", RES: " + result);
            } else{
                Log.d(TAG, "consume finish, FAILURE: " + purchase + ", RES: " + result);
            }
        }
    };

    static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                // purchase may be null on failure, in which case an empty SKU is sent.
                BillingIntegration.purchaseFailed((purchase != null) ? purchase.getSku() : "");
                return;
            }
            new ValidateTask().validate(purchase);
        }
    };

    /**
     * Store discovery runs off the main thread; the helper is built and setup started in
     * onPostExecute on the main thread.
     */
    static class SetupTask extends AsyncTask<Integer, Integer, List<Appstore>> {
        protected List<Appstore> doInBackground(Integer... opt) {
            OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder().setVerifyMode(1);
            List<Appstore> tmp = new ArrayList<Appstore>(10);
            OpenIabHelper.discoverOpenStores(BaseIntegration.getContext(), tmp, builder.build());
            List<Appstore> res = new ArrayList<Appstore>(tmp.size());
            // If the named store is not among those discovered, an empty list is passed on to the
            // helper unchanged.
            for (Appstore store : tmp) {
                if ("com.yandex.store".equals(store.getAppstoreName())) res.add(store); // disable other stores
            }
            return res;
        }

        protected void onPostExecute(List<Appstore> stores) {
            super.onPostExecute(stores);
            OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder().
                    setVerifyMode(1).
                    addPreferredStoreName("com.yandex.store").
                    addAvailableStores(stores).setCheckInventory(true);

            helper = new OpenIabHelper(BaseIntegration.getContext(), builder.build());

            // Start setup. This is asynchronous and the specified listener will be called once setup completes.
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished: " + result);
                    // On failure an alert built from string resources is shown and inited stays
                    // false, so purchases report billing unavailable.
                    if (!result.isSuccess()) {
                        inited = false;
                        CommonUtilites.showAlertDialog(ResourceUtils.loadString("in_app_purchase"), ResourceUtils.loadString("msg_failed_to_initialize_iap"), "ok");
                    } else {
                        inited = true;
                    }
                }
            });
        }
    }

    public static void init() {
    }
    public static void done() {
    }

    public static void activityOnStart() {
        Logger.setLoggable(IntegrationConfig.IS_DEBUG);
        // Each start builds a new SetupTask and later a new helper, pairing with activityOnStop,
        // which disposes the previous one.
        new SetupTask().execute(0);
    }

    public static void activityOnStop() {
        // Clearing inited together with helper keeps the inited guards from reaching a null
        // helper.
        if (helper != null) helper.dispose();
        helper = null;
        inited = false;
    }

    public static void purchasesNeedUpdateInfo(String[] skuIds) {
        if (inited) {
            Log.d(TAG, "purchasesNeedUpdateInfo");
            final List<String> skus = new ArrayList<String>(skuIds.length);
            Collections.addAll(skus, skuIds);
            helper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.d(TAG, "Query refreshListener finished");

                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query refreshListener: " + result+", Skus: "+ String.valueOf(skus));
                    } else try {
                        Log.d(TAG, "Query refreshListener was successful");

                        // Walks the requested SKUs, not every SKU in the inventory, and takes
                        // value and currency from the parsed localized price; a SKU with no
                        // details or an unparsable price is skipped.
                        for (String sku : skus) {
                            SkuDetails details = inventory.getSkuDetails(sku);
                            PriceData price = (details == null) ? null : extractPrice(details.getPrice());
                            if (price == null){
                                Log.w(TAG, "null details for [" + sku + "]");
                                continue;
                            }
                            // The unparsed price string is passed on as the display price.
                            BillingIntegration.purchaseUpdateInfo(sku, true, -1, price.value, details.getPrice(), price.currency);
                        }

                        // Every owned purchase is revalidated and reported again, so one that
                        // fails verification also produces purchaseFailed.
                        for (Purchase p : inventory.getAllPurchases()) {
                            Log.d(TAG, "Purchase: " + p.getSku() +
                                    " [" + p.getPurchaseState() + "] ");

                            new ValidateTask().validate(p);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "refreshListener FAILURE", e);
                    }
                }
            });
        }
    }

    public static void restoreTransactions() {
    }

    public static void requestPurchase(final String sku) {
        Log.v(TAG, "requestPurchase: " + sku);

        if (!inited) {
            BillingIntegration.purchaseBillingUnavailable(sku);
            return;
        }

        final Activity activity = BaseIntegration.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    helper.launchPurchaseFlow(activity, sku, RC_REQUEST, purchaseFinishedListener);
                } catch (Exception e) {
                    Log.e(TAG, "requestPurchase", e);
                }
            }
        });
    }

    public static void confirmPurchaseCompletedNotification(final String purchaseId, final String orderId, final String payloadData, boolean alreadyPurchased) {
        final Activity activity = BaseIntegration.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Rebuilds an in-app purchase for the named store from payloadData with an
                    // empty signature; the other arguments are unused.
                    Purchase purchase = new Purchase("inapp", payloadData, "", "com.yandex.store");
                    helper.consumeAsync(purchase, consumeFinishedListener);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot consume product!", e);
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!inited) return;
        // Results with other request codes are ignored, as are any arriving before setup succeeds.
        if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static void consume(String[] skuIds) {
        if (!inited) return;
        final List<String> skus = new ArrayList<String>(skuIds.length);
        Collections.addAll(skus, skuIds);
        // Queries owned purchases without details, then consumes all of them in one batch;
        // failures are only logged.
        helper.queryInventoryAsync(false, skus, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isSuccess()){
                    helper.consumeAsync(inventory.getAllPurchases(), new IabHelper.OnConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                            // Logs once per failed result, so two failed items give two identical
                            // lines.
                            for (IabResult res: results){
                                if (!res.isSuccess()) Log.d(TAG, "One or more items not consumed !");
                            }
                        }
                    });
                }else{
                    Log.d(TAG, "can't consume items. inventory not loaded. Message :" + result.getMessage());
                }
            }
        });
    }

    /**
     * Finds the first number and treats the rest as currency: "1 234,50 EUR" matches "1 234,50",
     * loses its spaces to "1234,50", becomes 1234.5 after the comma turns into a dot, and leaves
     * currency " EUR" with its leading space; "$4.99" gives 4.99 and "$". The pattern needs at
     * least two digits, so "5 EUR" returns null, and a parseFloat failure propagates to the
     * caller's catch.
     */
    private static PriceData extractPrice(String price) {
        PriceData res = new PriceData();
        Matcher matcher = PRICE_PATTERN.matcher(price);
        if (matcher.find()) {
            String value = matcher.group(0).replaceAll("\\s", "");
            // replaceAll strips every match, not just the first, so currency is all the remaining
            // text.
            String currency = matcher.replaceAll("");
            res.value = Float.parseFloat(value.replace(',', '.'));
            res.currency = currency;
        } else {
            Log.e(TAG, "price parsing failure. " + price);
            res = null;
        }
        return res;
    }
}
