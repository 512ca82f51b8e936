package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Stand-in for the OpenIAB library and the Yandex store behind it. The store is local: it
 * offers the products in {@link #catalog} (product JSON by id), answers a purchase as cancelled
 * (unpaid) unless a test sets {@link #paid}, keeps what was bought in {@link #owned} until it is
 * consumed, and signs nothing. Answers reach the listeners on the main thread.
 */
public class OpenIabHelper {
    /** The store's products: product JSON by product id. */
    public static final Map<String, String> catalog = new LinkedHashMap<String, String>();
    /** Purchase JSON of the products the user owns, by product id. */
    public static final Map<String, String> owned = new LinkedHashMap<String, String>();
    /** Whether the store takes payment; only tests set it. */
    public static boolean paid = false;

    private static final String STORE = "com.yandex.store";
    private final Options options;
    private boolean setUp;

    public static class Options {
        final List<Appstore> availableStores = new ArrayList<Appstore>();

        public static class Builder {
            private final Options options = new Options();

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addPreferredStoreName(String name) {
                return this;
            }

            public Builder addAvailableStores(List<Appstore> stores) {
                options.availableStores.addAll(stores);
                return this;
            }

            public Builder setCheckInventory(boolean checkInventory) {
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }

    public OpenIabHelper(Context context, Options options) {
        this.options = options;
    }

    public static void discoverOpenStores(Context context, List<Appstore> dest, Options options) {
        dest.add(new Appstore() {
            @Override
            public String getAppstoreName() {
                return STORE;
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        setUp = !options.availableStores.isEmpty();
        final IabResult result = setUp ? new IabResult(0, "Setup successful") : new IabResult(3, "No store available");
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public void dispose() {
        setUp = false;
    }

    private void checkSetUp() {
        if (!setUp) {
            throw new IllegalStateException("OpenIAB helper is not set up");
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
            final IabHelper.QueryInventoryFinishedListener listener) {
        checkSetUp();
        post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                try {
                    for (String sku : skus) {
                        if (querySkuDetails && catalog.containsKey(sku)) {
                            inventory.addSkuDetails(new SkuDetails(catalog.get(sku)));
                        }
                        if (owned.containsKey(sku)) {
                            inventory.addPurchase(new Purchase("inapp", owned.get(sku), "", STORE));
                        }
                    }
                    listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inventory);
                } catch (JSONException e) {
                    listener.onQueryInventoryFinished(new IabResult(6, "Bad product data: " + e.getMessage()), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener) {
        checkSetUp();
        post(new Runnable() {
            public void run() {
                if (!catalog.containsKey(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(4, "Item unavailable"), null);
                } else if (owned.containsKey(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
                } else if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null);
                } else {
                    try {
                        String json = new JSONObject().put("orderId", UUID.randomUUID().toString())
                                .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                                .put("purchaseState", 0).toString();
                        owned.put(sku, json);
                        listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase("inapp", json, "", STORE));
                    } catch (JSONException e) {
                        listener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
                    }
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static IabResult consume(Purchase purchase) {
        return owned.remove(purchase.getSku()) != null ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        checkSetUp();
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final IabHelper.OnConsumeMultiFinishedListener listener) {
        checkSetUp();
        post(new Runnable() {
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }
}
