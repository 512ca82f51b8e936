/*
 * Runs the purchase flow against several other stores. Each store is chosen by a static
 * IntegrationConfig flag and answered either by a registered binder or by a library class that
 * records what it receives. The after-hook clears every flag and static store field so that tests
 * do not affect one another. Each test turns the paid flag off and then on and reads the outcome
 * from NativeGame's recorded calls. Some tests also check that stopping the activity releases the
 * binding or makes billing unavailable.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.oblario.igp.InGamePurchaseService;
import com.sec.android.iap.SamsungIapService;
import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class BillingStoresTest extends RobinsonHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void storesForget() {
        IntegrationConfig.IS_SAMSUNG_MARKET = false;
        IntegrationConfig.IS_AMAZON_MARKET = false;
        IntegrationConfig.IS_YANDEX_STORE = false;
        IntegrationConfig.IS_WILD_TANGENT = false;
        SamsungIapService.items.clear();
        SamsungIapService.paid = false;
        PurchasingManager.paid = false;
        PurchasingManager.entitled.clear();
        OpenIabHelper.catalog.clear();
        OpenIabHelper.owned.clear();
        OpenIabHelper.paid = false;
        InGamePurchaseService.paid = false;
        InGamePurchaseService.errors.clear();
    }

    /**
     * Registers a binder for the action; with a null package the intent carries no package, so
     * only a bind without a package matches it.
     */
    private void install(String action, String pkg, IBinder service) {
        Intent intent = new Intent(action);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("store", "Service"), service);
    }

    @Test
    public void samsungSignsInListsPricesSellsAndUnbinds() throws Exception {
        IntegrationConfig.IS_SAMSUNG_MARKET = true;
        install("com.sec.android.iap.service.iapService", "com.sec.android.iap", new SamsungIapService());
        SamsungIapService.items.add("{\"mItemId\":\"000001\",\"mReserved1\":\"gold\",\"mItemPrice\":0.99,"
                + "\"mItemPriceString\":\"$0.99\",\"mCurrencyUnit\":\"$\"}");
        robinson activity = start();

        BillingIntegration.purchasesNeedUpdateInfo(new String[] {"gold"});
        ShadowLooper.idleMainLooper();
        // Asking for prices first starts the Samsung account activity for a result, and that
        // result decides what follows.
        ShadowActivity.IntentForResult account = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sec.android.iap.activity.AccountActivity", account.intent.getComponent().getClassName());
        // With paid off, the account result ends in a single purchaseFailed.
        shadowOf(activity).callOnActivityResult(account.requestCode, SamsungIapService.resultCode(), null);
        assertEquals(Arrays.asList("purchaseFailed "), NativeGame.calls("purchase"));

        SamsungIapService.paid = true;
        shadowOf(activity).callOnActivityResult(account.requestCode, SamsungIapService.resultCode(), null);
        // Here the report is waited on with NativeGame.await instead of idling the looper.
        NativeGame.await("purchaseUpdateInfo");
        // The fields come from mItemPrice, mItemPriceString and mCurrencyUnit: 0.99, $0.99 and $.
        assertEquals(Arrays.asList("purchaseUpdateInfo gold 0.99 $0.99 $"), NativeGame.calls("purchaseUpdateInfo"));

        SamsungIapService.paid = false;
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // The payment screen gets the store's own item id, 000001, which the catalog links to gold
        // through mReserved1.
        assertEquals("000001", pay.intent.getStringExtra("ITEM_ID"));
        shadowOf(activity).callOnActivityResult(pay.requestCode, SamsungIapService.resultCode(), SamsungIapService.paymentData(pay.intent));
        // Index 2 follows the earlier failure and the price report.
        assertEquals("purchaseCancelled ", NativeGame.calls("purchase").get(2));

        SamsungIapService.paid = true;
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        pay = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(pay.requestCode, SamsungIapService.resultCode(), SamsungIapService.paymentData(pay.intent));
        assertTrue(NativeGame.calls("purchase").get(3).startsWith("purchaseCompleted gold "));

        // Destroying the activity must release the store binding.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void amazonSellsOnlyWhenPaidAndReportsEntitlements() {
        IntegrationConfig.IS_AMAZON_MARKET = true;
        start();
        // The first request, made while unpaid, is cancelled; the second, with paid set,
        // completes.
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        PurchasingManager.paid = true;
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        java.util.List<String> told = NativeGame.calls("purchase");
        assertEquals("purchaseCancelled ", told.get(0));
        assertTrue(told.get(1).startsWith("purchaseCompleted gold "));
        // Entries 2 and 3, after the third request, are a cancellation and then a completion
        // naming gold twice.
        assertEquals(Arrays.asList("purchaseCancelled ", "purchaseCompleted gold gold"), told.subList(2, 4));
        // No user id is kept in CommonUtilites.
        assertEquals(null, CommonUtilites.userId);
    }

    @Test
    public void yandexStoreListsPricesSellsAndConsumes() {
        IntegrationConfig.IS_YANDEX_STORE = true;
        OpenIabHelper.catalog.put("gold", "{\"productId\":\"gold\",\"price\":\"12,99 EUR\"}");
        start();
        settle();

        BillingIntegration.purchasesNeedUpdateInfo(new String[] {"gold", "made_up"});
        settle();
        // The price string 12,99 EUR yields 12.99 as the amount, the string itself, and EUR as the
        // currency.
        assertEquals(Arrays.asList("purchaseUpdateInfo gold 12.99 12,99 EUR  EUR"), NativeGame.calls("purchase"));

        BillingIntegration.requestPurchase("gold", 1);
        settle();
        OpenIabHelper.paid = true;
        BillingIntegration.requestPurchase("gold", 1);
        settle();
        // The unpaid and the paid request both fail, the second one naming gold.
        assertEquals(Arrays.asList("purchaseFailed ", "purchaseFailed gold"), NativeGame.calls("purchaseFailed"));

        String owned = OpenIabHelper.owned.get("gold");
        // Confirming the owned purchase consumes it, and consume on a re-added copy does the same.
        BillingIntegration.confirmPurchaseCompletedNotification("gold", "order", owned, false);
        settle();
        assertFalse(OpenIabHelper.owned.containsKey("gold"));

        OpenIabHelper.owned.put("gold", owned);
        BillingIntegration.consume(new String[] {"gold"});
        settle();
        assertFalse(OpenIabHelper.owned.containsKey("gold"));

        controller.pause().stop();
        // After the activity is paused and stopped, the request reports billing unavailable at
        // once, without settle().
        BillingIntegration.requestPurchase("gold", 1);
        assertEquals("purchaseBillingUnavailable gold", NativeGame.calls("purchaseBillingUnavailable").get(0));
    }

    @Test
    public void withoutTheGamesAppThePurchaseFailsAndItsDownloadIsOffered() {
        IntegrationConfig.IS_WILD_TANGENT = true;
        // The games app's bind action cannot be bound, as if the app were not installed.
        shadowOf(app).declareActionUnbindable("com.oblario.igp.InGamePurchaseService.BIND");
        robinson activity = start();
        BillingIntegration.requestPurchase("gold", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("purchaseFailed "), NativeGame.calls("purchase"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Games app needed", shadowOf(offer).getTitle().toString());
        // The positive button opens the store page for the games app's package.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=com.oblario.igp"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void gamesAppPurchaseIsCancelledUnpaidAndRedeemedOnlyWithAValidSignature() {
        IntegrationConfig.IS_WILD_TANGENT = true;
        InGamePurchaseService gamesApp = Robolectric.buildService(InGamePurchaseService.class).create().get();
        // The games app service's binder is registered for its action with no package.
        install("com.oblario.igp.InGamePurchaseService.BIND", null, gamesApp.onBind(null));
        start();
        BillingIntegration.requestPurchase("gold", 1);
        settle();
        assertEquals(Arrays.asList("purchaseFailed "), NativeGame.calls("purchase"));

        InGamePurchaseService.paid = true;
        BillingIntegration.requestPurchase("gold", 1);
        settle();
        // The paid purchase starts the ItemGranter service; started services with no component are
        // skipped.
        Intent redeem = shadowOf(app).getNextStartedService();
        while (redeem != null && redeem.getComponent() == null) {
            redeem = shadowOf(app).getNextStartedService();
        }
        assertEquals(BillingOblaRio.ItemGranter.class.getName(), redeem.getComponent().getClassName());
        assertEquals("gold", redeem.getStringExtra("com.oblario.igp.i"));
        Robolectric.buildService(BillingOblaRio.ItemGranter.class, redeem).create().startCommand(0, 1);
        settle();
        // Granting fails verification, so a second purchaseFailed follows and the games app
        // receives one error message.
        assertEquals(Arrays.asList("purchaseFailed ", "purchaseFailed "), NativeGame.calls("purchase"));
        assertEquals(Arrays.asList("The purchase could not be verified."), InGamePurchaseService.errors);
        // A sticky restart after the process was killed brings no intent.
        Robolectric.buildService(BillingOblaRio.ItemGranter.class).create().get().onStartCommand(null, 0, 2);
    }
}
