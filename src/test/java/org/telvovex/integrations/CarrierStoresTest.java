/*
 * Checks the carrier billing screens and the KT and LGU billing integrations under Robolectric.
 * The screen tests launch each billing activity through buy, set the static paid flag of its
 * library, and read the result code the activity finishes with. The integration tests start the
 * game activity from RobinsonHarness and switch on the matching IntegrationConfig market flag.
 * They then run init, the price listing and a purchase, and check the intent of the started screen
 * and the calls NativeGame recorded. The flags are static and shared by every test in the JVM, so
 * storesForget puts them back after each test.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.feelingk.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;
import com.zalvera.billing.KTBillingActivityImpl;
import com.zalvera.billing.LGUBillingActivityImpl;
import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import org.brisarex.activities.TStoreActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class CarrierStoresTest extends RobinsonHarness {
    /**
     * Runs after every test, so a paid flag or market flag set by one test cannot change the
     * outcome of the next.
     */
    @After
    public void storesForget() {
        KTInAppActivity.paid = false;
        LguIAPLib.paid = false;
        IntegrationConfig.IS_KT_MARKET = false;
        IntegrationConfig.IS_LGU_MARKET = false;
    }

    /**
     * Launches a billing screen the way the integrations do, with a ProdID extra. setup() takes it
     * through create, start and resume, and the main looper is then idled so that work posted
     * during startup, such as the call to finish, runs before the caller asserts.
     */
    private static <T extends Activity> T buy(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ProdID", "1009");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void ktScreenFinishesWithItsResultCode() {
        KTBillingActivityImpl unpaid = buy(KTBillingActivityImpl.class);
        assertTrue(unpaid.isFinishing());
        // With paid left false, the KT screen is expected to finish with result code 0. The same
        // screen with paid set gives 2, and that 2 is what onActivityResult below treats as a
        // completed purchase.
        assertEquals(0, shadowOf(unpaid).getResultCode());
        KTInAppActivity.paid = true;
        KTBillingActivityImpl paid = buy(KTBillingActivityImpl.class);
        assertTrue(paid.isFinishing());
        assertEquals(2, shadowOf(paid).getResultCode());
    }

    @Test
    public void lguScreenFinishesWithItsResultCode() {
        LGUBillingActivityImpl unpaid = buy(LGUBillingActivityImpl.class);
        assertTrue(unpaid.isFinishing());
        // The LGU screen reports an unpaid run as 1, not the KT screen's 0. Only the paid code, 2,
        // is the same for both.
        assertEquals(1, shadowOf(unpaid).getResultCode());
        LguIAPLib.paid = true;
        LGUBillingActivityImpl paid = buy(LGUBillingActivityImpl.class);
        assertTrue(paid.isFinishing());
        assertEquals(2, shadowOf(paid).getResultCode());
    }

    @Test
    public void tStoreScreensOpenThePurchaseDialogWithTheItem() {
        TStoreActivity store = Robolectric.buildActivity(TStoreActivity.class).setup().get();
        // makePayment is expected to show its first argument as the dialog title and its second as
        // the message.
        store.makePayment("0900123456", "100 coins");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0900123456", shadowOf(dialog).getTitle().toString());
        assertEquals("100 coins", shadowOf(dialog).getMessage().toString());

        TStoreIAPActivityProxy proxy = Robolectric.buildActivity(TStoreIAPActivityProxy.class).setup().get();
        // For the proxy, the title is expected to be the first argument and the message the
        // second, which is the price; the third and fourth arguments do not appear in the dialog.
        proxy.popPurchaseDlg("0900654321", "2000", "pay message", "order 1");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0900654321", shadowOf(dialog).getTitle().toString());
        assertEquals("2000", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void ktIntegrationListsPricesAndBuysThroughItsScreen() {
        robinson game = start();
        IntegrationConfig.IS_KT_MARKET = true;
        BillingIntegrationKT kt = BillingIntegrationKT.instance();
        kt.init();
        kt.purchasesNeedUpdateInfo();
        // One purchaseUpdateInfo call is expected for each product the KT integration lists. The
        // first call carries the game's product id, the price as a number, the formatted price and
        // the currency sign, separated by spaces.
        assertEquals(9, NativeGame.calls("purchaseUpdateInfo").size());
        assertEquals("purchaseUpdateInfo rm0_159.robinson.zalvera.com 2000.0 2000원 원", NativeGame.calls("purchaseUpdateInfo").get(0));

        kt.requestPurchase("rm0_159.robinson.zalvera.com");
        // requestPurchase posts the launch of the billing screen, so the looper must be idled
        // before the started activity can be read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(KTBillingActivityImpl.class.getName(), screen.intent.getComponent().getClassName());
        // The screen receives the carrier's own product code, not the game's product id.
        assertEquals("1009", screen.intent.getStringExtra("ProdID"));
        // The static handler is called directly with the captured request code. Code 0 is expected
        // to end in purchaseFailed with empty text, and code 2 in purchaseCompleted naming the
        // product that was asked for.
        BillingIntegrationKT.onActivityResult(screen.requestCode, 0, null);
        BillingIntegrationKT.onActivityResult(screen.requestCode, 2, null);
        assertEquals("purchaseFailed ", NativeGame.calls("purchaseFailed").get(0));
        assertEquals("purchaseCompleted rm0_159.robinson.zalvera.com ", NativeGame.calls("purchaseCompleted").get(0));
    }

    @Test
    public void lguIntegrationListsPricesAndBuysThroughItsScreen() {
        robinson game = start();
        IntegrationConfig.IS_LGU_MARKET = true;
        BillingIntegrationLGU lgu = BillingIntegrationLGU.instance();
        lgu.init();
        lgu.purchasesNeedUpdateInfo();
        assertEquals(9, NativeGame.calls("purchaseUpdateInfo").size());

        lgu.requestPurchase("unlim_energy.robinson.zalvera.com");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LGUBillingActivityImpl.class.getName(), screen.intent.getComponent().getClassName());
        // The LGU integration maps the game's product id to its own store code before it starts
        // the screen.
        assertEquals("Q02D10297449", screen.intent.getStringExtra("ProdID"));
        BillingIntegrationLGU.onActivityResult(screen.requestCode, 2, null);
        assertEquals("purchaseCompleted unlim_energy.robinson.zalvera.com ", NativeGame.calls("purchaseCompleted").get(0));
    }
}
