/*
 * Routes billing requests and activity lifecycle events to one store backend, chosen by the
 * IntegrationConfig flags. Each routing method does nothing when IS_PURE is set; otherwise it
 * tests the store flags in a fixed order and calls the first match, with the Google backend as the
 * final fallback. Results go back to native code through the static native callbacks declared
 * here, which the backends call directly. Lifecycle hooks only run once initIntegration has
 * registered the single instance with BaseIntegration.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class BillingIntegration implements BaseIntegration.ActivityEventListener {
    /**
     * Log tag for errors caught in onActivityResult.
     */
    private static final String TAG = BillingIntegration.class.getSimpleName();

    /**
     * Set by initIntegration and passed to BaseIntegration as the lifecycle listener; nothing else
     * reads it.
     */
    private static BillingIntegration instance = null;

    /**
     * These callbacks are implemented in native code. Backends call them, for example
     * BillingIntegrationAmazonInApp maps each purchase status onto one of them.
     */
    public static native void purchaseCancelled(String item);

    public static native void purchaseFailed(String item);

    public static native void purchaseInterrupted(String item, boolean requeried);

    public static native void purchaseCompleted(String item, String orderId, long purchaseTime, String notifyId);

    public static native void purchaseItemUnavailable(String item, boolean requeried);

    public static native void purchaseBillingUnavailable(String item);

    public static native void purchaseUpdateInfo(String item, boolean available, int priceMicros, float price, String priceText, String description);

    /**
     * Samsung and OblaRio take no arguments, so the item list reaches only the Yandex and Google
     * backends. Because Samsung is tested first, it wins if several store flags are set.
     */
    public static void purchasesNeedUpdateInfo(final String[] items) {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.purchasesNeedUpdateInfo();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.purchasesNeedUpdateInfo();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.purchasesNeedUpdateInfo(items);
            } else {
                BillingIntegrationGoogle.purchasesNeedUpdateInfo(items);
            }
        }
    }

    /**
     * Does nothing; backends are set up from activityOnCreate instead.
     */
    public static void startBilling() {
    }

    /**
     * The Amazon backend's restoreTransactions is empty. Amazon purchases are restored only when
     * an ALREADY_ENTITLED response triggers a purchase-updates request inside that backend.
     */
    public static void restoreTransactions() {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.restoreTransactions();
            } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                BillingIntegrationAmazonInApp.restoreTransactions();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.restoreTransactions();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.restoreTransactions();
            } else {
                BillingIntegrationGoogle.restoreTransactions();
            }
        }
    }

    /**
     * Only logged == 1 reaches a store. Any other value, such as 0, reports purchaseFailed with an
     * empty item name and contacts no backend. In a pure build no callback is made at all, so the
     * caller hears nothing.
     */
    public static void requestPurchase(final String item, int logged) {
        if (!IntegrationConfig.IS_PURE) {
            if (logged == 1) {
                if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                    BillingIntegrationSamsung.requestPurchase(item);
                } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                    BillingIntegrationAmazonInApp.requestPurchase(item);
                } else if (IntegrationConfig.IS_WILD_TANGENT) {
                    BillingOblaRio.requestPurchase(item);
                } else if (IntegrationConfig.IS_YANDEX_STORE) {
                    BillingIntegrationOpenIAB.requestPurchase(item);
                } else {
                    BillingIntegrationGoogle.requestPurchase(item);
                }
            } else {
                purchaseFailed("");
            }
        }
    }

    /**
     * Only the Yandex and Google backends take confirmations. Samsung, Amazon and WildTangent
     * builds ignore the call without any callback.
     */
    public static void confirmPurchaseCompletedNotification(String item, String orderId, String notifyId, boolean requested) {
        if (!IntegrationConfig.IS_PURE) {
            if (!IntegrationConfig.IS_SAMSUNG_MARKET && !IntegrationConfig.IS_AMAZON_MARKET && !IntegrationConfig.IS_WILD_TANGENT) {
                if (IntegrationConfig.IS_YANDEX_STORE) {
                    BillingIntegrationOpenIAB.confirmPurchaseCompletedNotification(item, orderId, notifyId, requested);
                } else {
                    BillingIntegrationGoogle.confirmPurchaseCompletedNotification(item, orderId, notifyId, requested);
                }
            }
        }
    }

    /**
     * Consumption follows the same rule as confirmation: only Yandex and Google receive it, and
     * other stores drop it silently.
     */
    public static void consume(final String[] items) {
        if (!IntegrationConfig.IS_PURE) {
            if (!IntegrationConfig.IS_SAMSUNG_MARKET && !IntegrationConfig.IS_AMAZON_MARKET && !IntegrationConfig.IS_WILD_TANGENT) {
                if (IntegrationConfig.IS_YANDEX_STORE) {
                    BillingIntegrationOpenIAB.consume(items);
                } else {
                    BillingIntegrationGoogle.consume(items);
                }
            }
        }
    }

    /**
     * Calls the chosen backend's init. It is paired with done in activityOnDestroy for the same
     * backend.
     */
    @Override
    public void activityOnCreate(Activity act) {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.init();
            } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                BillingIntegrationAmazonInApp.init();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.init();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.init();
            } else {
                BillingIntegrationGoogle.init();
            }
        }
    }

    @Override
    public void activityOnDestroy(Activity act) {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.done();
            } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                BillingIntegrationAmazonInApp.done();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.done();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.done();
            } else {
                BillingIntegrationGoogle.done();
            }
        }
    }

    /**
     * For Amazon, this registers a new purchasing observer and requests the user id on every
     * start.
     */
    @Override
    public void activityOnStart(Activity act) {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.activityOnStart();
            } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                BillingIntegrationAmazonInApp.activityOnStart();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.activityOnStart();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.activityOnStart();
            } else {
                BillingIntegrationGoogle.activityOnStart();
            }
        }
    }

    /**
     * Resume, pause and restart need no billing work, so these hooks stay empty.
     */
    @Override
    public void activityOnResume(Activity act) {

    }

    @Override
    public void activityOnPause(Activity act) {

    }

    @Override
    public void activityOnStop(Activity act) {
        if (!IntegrationConfig.IS_PURE) {
            if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                BillingIntegrationSamsung.activityOnStop();
            } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                BillingIntegrationAmazonInApp.activityOnStop();
            } else if (IntegrationConfig.IS_WILD_TANGENT) {
                BillingOblaRio.activityOnStop();
            } else if (IntegrationConfig.IS_YANDEX_STORE) {
                BillingIntegrationOpenIAB.activityOnStop();
            } else {
                BillingIntegrationGoogle.activityOnStop();
            }
        }
    }

    @Override
    public void activityOnRestart(Activity act) {

    }

    /**
     * Any Throwable from a backend is logged and swallowed, so a failing store handler does not
     * propagate out of the activity-result dispatch.
     */
    @Override
    public void onActivityResult(final int request_code, int result_code, Intent d) {
        if (!IntegrationConfig.IS_PURE) {
            try {
                if (IntegrationConfig.IS_SAMSUNG_MARKET) {
                    BillingIntegrationSamsung.onActivityResult(request_code, result_code, d);
                } else if (IntegrationConfig.IS_AMAZON_MARKET) {
                    BillingIntegrationAmazonInApp.onActivityResult(request_code, result_code, d);
                } else if (IntegrationConfig.IS_WILD_TANGENT) {
                    BillingOblaRio.onActivityResult(request_code, result_code, d);
                } else if (IntegrationConfig.IS_YANDEX_STORE) {
                    BillingIntegrationOpenIAB.onActivityResult(request_code, result_code, d);
                } else {
                    BillingIntegrationGoogle.onActivityResult(request_code, result_code, d);
                }
            } catch (Throwable ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Must run before the activity's lifecycle events are dispatched, or no backend is initialised
     * or started.
     */
    public static void initIntegration() {
        instance = new BillingIntegration();
        BaseIntegration.registerActivityEventListener(instance);
    }
}
