/*
 * Checks Google Play billing against a PlayStoreBillingService registered as the billing service.
 * A before-hook binds it to the billing intent and loads the catalog, and an after-hook clears its
 * static catalog, owned items and paid flag. The tests cover price info, unpaid and paid
 * purchases, signature checks on owned items, consumption after confirmation, and the pure-build
 * switch. Results are read from NativeGame's recorded purchase calls.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class BillingGoogleTest extends RobinsonHarness {
    /**
     * 990000 micros is 0.99, the figure the price report shows next to the $0.99 string.
     */
    private static final String GOLD = "{\"productId\":\"gold\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";

    @Before
    public void playStoreIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingService.catalog.put("gold", GOLD);
        // The intent names both the billing action and the store's package, so only a bind made
        // with both reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService(app));
    }

    @After
    public void playStoreForgets() {
        // These fields are static, so without clearing them a purchase or catalog entry would
        // carry over into the next test.
        PlayStoreBillingService.catalog.clear();
        PlayStoreBillingService.owned.clear();
        PlayStoreBillingService.paid = false;
    }

    @Test
    public void priceInfoOnlyForItemsTheStoreKnows() {
        start();
        // made_up is not in the catalog and gets no report.
        BillingIntegration.purchasesNeedUpdateInfo(new String[] {"gold", "made_up"});
        settle();
        assertEquals(Arrays.asList("purchaseUpdateInfo gold 0.99 $0.99 USD"), NativeGame.calls("purchase"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndUnloggedOneFails() {
        start();
        BillingIntegration.requestPurchase("gold", 1);
        settle();
        BillingIntegration.requestPurchase("gold", 0);
        // The cancellation needs settle(), but the failure for the call with 0 is already recorded
        // right after the call.
        assertEquals(Arrays.asList("purchaseCancelled ", "purchaseFailed "), NativeGame.calls("purchase"));
    }

    @Test
    public void paidPurchaseMeetsTheSignatureCheckOnceThroughTheActivityResult() {
        robinson activity = start();
        PlayStoreBillingService.paid = true;
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // Sending the captured intent sender starts the store screen, whose result carries the
        // purchase data.
        buy.send();
        Intent storeScreen = shadowOf(activity).getNextStartedActivity();
        assertTrue(storeScreen.getStringExtra("INAPP_PURCHASE_DATA").contains("\"productId\":\"gold\""));

        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, storeScreen);
        settle();
        // The store can't sign with the key in the code, so the purchase is refused, and told once.
        assertEquals(Arrays.asList("purchaseFailed "), NativeGame.calls("purchase"));
    }

    @Test
    public void ownedPurchasesNeedAValidSignatureToBeReportedOrConsumed() {
        start();
        PlayStoreBillingService.paid = true;
        // Calling getBuyIntent directly with paid set puts gold among the owned items without any
        // purchase flow.
        new PlayStoreBillingService(RuntimeEnvironment.getApplication()).getBuyIntent(3, "com.zalvera.robinson", "gold", "inapp", "");
        BillingIntegration.restoreTransactions();
        BillingIntegration.purchasesNeedUpdateInfo(new String[] {"gold"});
        BillingIntegration.consume(new String[] {"gold"});
        settle();
        // The owned purchase fails its signature check, so restore reports nothing, consume leaves
        // it owned, and only the price info arrives.
        assertEquals(Arrays.asList("purchaseUpdateInfo gold 0.99 $0.99 USD"), NativeGame.calls("purchase"));
        assertTrue(PlayStoreBillingService.owned.containsKey("gold"));
    }

    @Test
    public void confirmedPurchaseIsConsumedAtTheStore() {
        start();
        PlayStoreBillingService.paid = true;
        new PlayStoreBillingService(RuntimeEnvironment.getApplication()).getBuyIntent(3, "com.zalvera.robinson", "gold", "inapp", "");
        String purchase = PlayStoreBillingService.owned.get("gold");
        BillingIntegration.confirmPurchaseCompletedNotification("gold", "order", purchase, false);
        settle();
        // Confirming the purchase consumes the item, removing it from the store's owned list.
        assertFalse(PlayStoreBillingService.owned.containsKey("gold"));
    }

    @Test
    public void pureBuildsTurnBillingOff() {
        robinson activity = start();
        // Set after start(), so the activity already exists when billing is turned off; it is
        // reset in finally because the field is static.
        IntegrationConfig.IS_PURE = true;
        try {
            BillingIntegration.purchasesNeedUpdateInfo(new String[] {"gold"});
            BillingIntegration.requestPurchase("gold", 1);
            BillingIntegration.requestPurchase("gold", 0);
            BillingIntegration.confirmPurchaseCompletedNotification("gold", "order", "{}", false);
            settle();
            assertTrue(NativeGame.calls("purchase").isEmpty());
            assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
        } finally {
            IntegrationConfig.IS_PURE = false;
        }
    }
}
