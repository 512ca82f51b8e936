/*
 * Starts in-app purchases on the KT market by mapping the caller's item ids to store product ids.
 * A single instance, created through InstanceHolder, keeps a nine-entry table that init builds.
 * requestPurchase finds the entry for an item, remembers it in purchaseInfo and, on the UI thread,
 * launches KTBillingActivityImpl with the store id as the "ProdID" extra and request code 1. The
 * host activity must forward its results to the static onActivityResult, which reports failure or
 * completion to BillingIntegration using the remembered entry. So init must run before any
 * purchase, and a completion always refers to the most recent request.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalvera.billing.KTBillingActivityImpl;

import org.brisarex.billing.BillingConstants;
import org.brisarex.billing.BillingData;

/**
* @brief Billing Integration for KT market
*
*/

public class BillingIntegrationKT {

	///	KT Log Tag
	private static final String KT_LOG_TAG = "KT Integration";

	// Information about the goods on KT market
	private BillingData[] billingData;

	// the item being bought
	private BillingData purchaseInfo;


	 /**
    * Returns the single instance of the BillingIntegration class.
    *
    * @return Instance of the BillingIntegration class
    */
   public static BillingIntegrationKT instance() {
       // The holder class is loaded, and the instance built, on the first call; JVM class
       // initialization makes that creation happen once even across threads.
       return InstanceHolder.instance;
   }

    /**
     * Initialize the KT store billing
     */
		public void init() {
			// Each call builds a fresh table, replacing any earlier one.
			initBillingTable();
		}

    public void done() {
    }

    public void activityOnStart() {
    }

    public void activityOnStop() {
    }

    /**
    * Returns billing information about the item coinsId
    *
    * @param coinsId the id to search
    *
    */
    private BillingData getBillingDataByCoinsId(String coinsId) {

        BillingData result = null;

        // Returns null when init has not run or no entry has this coins id; a null coinsId never
        // matches, and the scan returns the first match.
        if (billingData == null)
            return result;

        for (int i = 0; i < billingData.length; i++) {
            if (billingData[i].getCoinsId().equals(coinsId)) {
                return billingData[i];
            }
        }

        return result;
    }

    /**
    * Initialize information about the products
    */
    private void initBillingTable() {
        // Fixed at nine slots, each filled below; store item ids run from 1009 at index 0 down to
        // 1001 at index 8, and a repeated coins id would only ever find the earlier entry.
        billingData = new BillingData[9];
        for (int i = 0; i < billingData.length; i++)
            billingData[i] = new BillingData();

        billingData[0].setStoreItemId("1009");
        billingData[0].setCoinsId("rm0_159.robinson.zalvera.com");
        billingData[0].setRealPrice(2000.f);
        billingData[0].setCoinsBase(10);
        billingData[0].setDesc("10 \u00cc\u00dc\u2020\u00cc\u00d6\u00fa");

        billingData[1].setStoreItemId("1008");
        billingData[1].setCoinsId("rm1_159.robinson.zalvera.com");
        billingData[1].setRealPrice(5000.f);
        billingData[1].setCoinsBase(30);
        billingData[1].setDesc("30 \u00cc\u00dc\u2020\u00cc\u00d6\u00fa");

        billingData[2].setStoreItemId("1007");
        billingData[2].setCoinsId("rm2_159.robinson.zalvera.com");
        billingData[2].setRealPrice(20000.f);
        billingData[2].setCoinsBase(150);
        billingData[2].setDesc("150 \u00cc\u00dc\u2020\u00cc\u00d6\u00fa");

        billingData[3].setStoreItemId("1006");
        billingData[3].setCoinsId("rm3_159.robinson.zalvera.com");
        billingData[3].setRealPrice(36000.f);
        billingData[3].setCoinsBase(250);
        billingData[3].setDesc("250 \u00cc\u00dc\u2020\u00cc\u00d6\u00fa");

        billingData[4].setStoreItemId("1005");
        billingData[4].setCoinsId("gm0_159.robinson.zalvera.com");
        billingData[4].setRealPrice(2000.f);
        billingData[4].setCoinsBase(2000);
        billingData[4].setDesc("2,000 \u00cf\u03a9\u00ee\u00cf\u00f9\u220f");

        billingData[5].setStoreItemId("1004");
        billingData[5].setCoinsId("gm1_159.robinson.zalvera.com");
        billingData[5].setRealPrice(5000.f);
        billingData[5].setCoinsBase(10000);
        billingData[5].setDesc("10,000 \u00cf\u03a9\u00ee\u00cf\u00f9\u220f");

        billingData[6].setStoreItemId("1003");
        billingData[6].setCoinsId("gm2_159.robinson.zalvera.com");
        billingData[6].setRealPrice(20000.f);
        billingData[6].setCoinsBase(50000);
        billingData[6].setDesc("50,000 \u00cf\u03a9\u00ee\u00cf\u00f9\u220f");

        billingData[7].setStoreItemId("1002");
        billingData[7].setCoinsId("gm3_159.robinson.zalvera.com");
        billingData[7].setRealPrice(36000.f);
        billingData[7].setCoinsBase(250000);
        billingData[7].setDesc("250,000 \u00cf\u03a9\u00ee\u00cf\u00f9\u220f");

        billingData[8].setStoreItemId("1001");
        billingData[8].setCoinsId("unlim_energy.robinson.zalvera.com");
        billingData[8].setRealPrice(2000.f);
        billingData[8].setCoinsBase(0);
        billingData[8].setDesc("\u00ce\u00a8\u00a5\u00cf\u2020\u00fa\u00cc\u00ef\u00fa \u00cf\u00f3\u00ea\u00ce\u00d1\u00e0\u00cf\u00df\u00c4!");

	}

	/**
	*	This method updates info about the item (for the store)
	*/
	public void purchasesNeedUpdateInfo() {

		// Publishes nothing until init has built the table. Otherwise each entry's coins id is
		// sent with its float price and the int-cast price combined by + with CURRENCY_KOREA; for
		// example, 2000.f is cast to 2000 before the constant is applied.
		if (billingData != null) {
				for (int i = 0; i < billingData.length; i++)
						BillingIntegration.purchaseUpdateInfo(billingData[i].getCoinsId(), true,
							-1, billingData[i].getRealPrice(), (int) billingData[i].getRealPrice() + BillingConstants.CURRENCY_KOREA, BillingConstants.CURRENCY_KOREA);
		}
	}


   public void startBilling() {
   }

   public void restoreTransactions() {
   }

   /**
    * This method starts the payment process
    */
   public void requestPurchase(final String itemid) {

		// Outside the KT market this method does nothing.
		if (IntegrationConfig.IS_KT_MARKET) {
			// Assigned even when the lookup fails, so an unknown item clears the previously
			// remembered entry.
			purchaseInfo = getBillingDataByCoinsId(itemid);

			if (purchaseInfo == null) {

					Log.i(KT_LOG_TAG, "Item '" + itemid + "' not found");

			} else {

					final String pid = purchaseInfo.getStoreItemId();
					final String desc = purchaseInfo.getDesc();
					final Activity activity = BaseIntegration.getActivity();

					if (activity == null) {
						Log.i(KT_LOG_TAG, "Activity not found");
					}

					if (activity != null) {
							// The launch is posted to the activity's UI thread; pid and desc are
							// final so the Runnable can capture them.
							activity.runOnUiThread(new Runnable() {
									public void run() {
											try {
													Log.i(KT_LOG_TAG, "PID: " + pid + ":" + desc);
													Intent nextIntent = new Intent(activity, KTBillingActivityImpl.class);
													nextIntent.putExtra("ProdID", pid);
													// Request code 1 is what onActivityResult filters
													// on.
													activity.startActivityForResult(nextIntent, 1);

													Log.i(KT_LOG_TAG, "After purchase");
											}
											catch (Exception ex) {
													// A failed launch is only logged; BillingIntegration
													// hears neither failure nor completion.
													Log.e(KT_LOG_TAG, ex.getMessage());
											}
									}
								}
							);
					}
			}
		}
   }

	/**
	 * Process the result of the payment process
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results with any other request code are ignored, so the host can pass all of its
			// results here.
			if (requestCode == 1) {
					switch (resultCode) {
							// Codes follow this class's own mapping, not the platform constants: 0
							// (RESULT_CANCELED) counts as failure, 1 as cancel, and anything else,
							// including RESULT_OK which is -1, as completion.
							case 0:	// Purchase failure
									Log.i(KT_LOG_TAG, "Purchase failed");
	                BillingIntegration.purchaseFailed("");
									break;
							case 1: // Purchase canceled
									Log.i(KT_LOG_TAG, "Purchase canceled");
									break;
							default:	// Purchase complete
									Log.i(KT_LOG_TAG, "Purchase complete");
	                // Reports the coins id of the most recently requested entry, with empty
	                // strings and 0 for the remaining arguments.
	                BillingIntegration.purchaseCompleted(instance().purchaseInfo.getCoinsId(), "", 0L, "");
									break;
					}
			}
	}

    private static class InstanceHolder {
            private final static BillingIntegrationKT instance = new BillingIntegrationKT();
    }
}
