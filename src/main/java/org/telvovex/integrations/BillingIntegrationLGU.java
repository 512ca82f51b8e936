/*
 * Starts in-app purchases on the LGU market through LGUBillingActivityImpl, following the same
 * flow as BillingIntegrationKT. A single instance from InstanceHolder holds a nine-entry table,
 * and requestPurchase remembers the chosen entry and launches the billing activity with its store
 * id as "ProdID" and request code 1. The static onActivityResult then reports the outcome to
 * BillingIntegration. Unlike the KT flow, the table is built only when
 * IntegrationConfig.IS_LGU_MARKET is set, so on other markets lookups and price updates find
 * nothing. An unknown item or a missing activity ends a request silently, after only the "Start
 * purchase" log line.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.zalvera.billing.LGUBillingActivityImpl;

import org.brisarex.activities.LGUActivity;
import org.brisarex.billing.BillingConstants;
import org.brisarex.billing.BillingData;

/**
* @brief Billing Integration for LGU market
*
*/
public class BillingIntegrationLGU {

  // LGU Log Tag
  private static final String LGU_LOG_TAG = "LGULib";

  // This is application identifier known to the billing service LGU
  private static final String APP_ID = "YOUR_LGU_APP_ID";

  // Activity that is using the LGULib instance
	private LGUActivity activity;

  // LGU library settings
	private IAPLibSetting setting;

  // Information about the goods on LGU market
  private BillingData[] billingData;

  // the item being bought
  private BillingData purchaseInfo;


  /**
  * Returns the single instance of the BillingIntegration class.
  *
  * @return Instance of the BillingIntegration class
  */
  public static BillingIntegrationLGU instance() {
        // Built on the first call, when InstanceHolder is loaded.
        return InstanceHolder.instance;
  }

  /**
   * Initialize the LGU store billing
   */
	public void init() {
		// Leaves the table null outside the LGU market; see initBillingTable.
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

      // Null when the table was never built, for example outside the LGU market, or when no entry
      // matches; the first match wins.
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
  	if (IntegrationConfig.IS_LGU_MARKET) {
  	  Log.i(LGU_LOG_TAG, "InitLGUTables");

  		// Nine slots, each filled below, with the same coins ids and prices as the KT table, so a
  		// caller's item id resolves on either market.
  		billingData = new BillingData[9];

  		for (int i = 0; i < billingData.length; i++)
  			billingData[i] = new BillingData();

  		billingData[0].setStoreItemId("Q02D10297458");
  		billingData[0].setCoinsId("rm0_159.robinson.zalvera.com");
  		billingData[0].setRealPrice(2000.f);
  		billingData[0].setCoinsBase(10);
  		// Descriptions are empty here; requestPurchase never reads them.
  		billingData[0].setDesc("");

  		billingData[1].setStoreItemId("Q02D10297457");
  		billingData[1].setCoinsId("rm1_159.robinson.zalvera.com");
  		billingData[1].setRealPrice(5000.f);
  		billingData[1].setCoinsBase(30);
  		billingData[1].setDesc("");

  		billingData[2].setStoreItemId("Q02D10297455");
  		billingData[2].setCoinsId("rm2_159.robinson.zalvera.com");
  		billingData[2].setRealPrice(20000.f);
  		billingData[2].setCoinsBase(150);
  		billingData[2].setDesc("");

  		billingData[3].setStoreItemId("Q02D10297454");
  		billingData[3].setCoinsId("rm3_159.robinson.zalvera.com");
  		billingData[3].setRealPrice(36000.f);
  		billingData[3].setCoinsBase(250);
  		billingData[3].setDesc("");

  		billingData[4].setStoreItemId("Q02D10297453");
  		billingData[4].setCoinsId("gm0_159.robinson.zalvera.com");
  		billingData[4].setRealPrice(2000.f);
  		billingData[4].setCoinsBase(2000);
  		billingData[4].setDesc("");

  		billingData[5].setStoreItemId("Q02D10297452");
  		billingData[5].setCoinsId("gm1_159.robinson.zalvera.com");
  		billingData[5].setRealPrice(5000.f);
  		billingData[5].setCoinsBase(10000);
  		billingData[5].setDesc("");

  		billingData[6].setStoreItemId("Q02D10297451");
  		billingData[6].setCoinsId("gm2_159.robinson.zalvera.com");
  		billingData[6].setRealPrice(20000.f);
  		billingData[6].setCoinsBase(50000);
  		billingData[6].setDesc("");

  		billingData[7].setStoreItemId("Q02D10297450");
  		billingData[7].setCoinsId("gm3_159.robinson.zalvera.com");
  		billingData[7].setRealPrice(36000.f);
  		billingData[7].setCoinsBase(250000);
  		billingData[7].setDesc("");

      billingData[8].setStoreItemId("Q02D10297449");
  		billingData[8].setCoinsId("unlim_energy.robinson.zalvera.com");
  		billingData[8].setRealPrice(2000.f);
  		billingData[8].setCoinsBase(0);
  		billingData[8].setDesc("");
  	}
  }

  /**
   *	This method updates info about the item (for the store)
   */
  public void purchasesNeedUpdateInfo() {
    // Nothing is published until a table exists; each entry then sends its coins id, its float
    // price and the int-cast price combined by + with CURRENCY_KOREA, e.g. 36000.f yields 36000
    // before the constant.
    if (billingData != null) {
      Log.i(LGU_LOG_TAG, "purchasesNeedUpdateInfo");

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
      // Does nothing unless IntegrationConfig.IS_LGU_MARKET is set.
      if (IntegrationConfig.IS_LGU_MARKET) {
          Log.i(LGU_LOG_TAG, "Start purchase");

          // Overwritten on every request, even with null, so completion always uses the latest
          // lookup.
          purchaseInfo = getBillingDataByCoinsId(itemid);

          if (purchaseInfo != null) {
            final String pid = purchaseInfo.getStoreItemId();
            final Activity activity = BaseIntegration.getActivity();

            if (activity != null) {
              activity.runOnUiThread(new Runnable() {
                  public void run() {
                      try {
                        Log.i(LGU_LOG_TAG, "PID: " + pid);
                        Intent nextIntent = new Intent(activity, LGUBillingActivityImpl.class);
                        nextIntent.putExtra("ProdID", pid);
                        // Request code 1 must match the filter in onActivityResult.
                        activity.startActivityForResult(nextIntent, 1);

                        Log.i(LGU_LOG_TAG, "After purchase");
                      }
                      catch (Exception ex) {
                        // Launch errors are only logged; no failure reaches BillingIntegration.
                        Log.e(LGU_LOG_TAG, ex.getMessage());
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
			// Other request codes fall through untouched, so the host can forward every result.
			if (requestCode == 1) {
					switch (resultCode) {
							// 0 is the platform's RESULT_CANCELED but is treated as failure; 1 is
							// cancel, and every other code, RESULT_OK (-1) among them, is
							// completion.
							case 0:	// Purchase failure
									Log.i(LGU_LOG_TAG, "Purchase failed");
	                BillingIntegration.purchaseFailed("");
									break;
							case 1: // Purchase canceled
									Log.i(LGU_LOG_TAG, "Purchase canceled");
									break;
							default:	// Purchase complete
								  Log.i(LGU_LOG_TAG, "Purchase complete");
	                // Uses the entry from the latest requestPurchase, passing empty strings and 0
	                // for the other arguments.
	                BillingIntegration.purchaseCompleted(instance().purchaseInfo.getCoinsId(), "", 0L, "");
									break;
					}
			}
	}

    private static class InstanceHolder {
            /**
             * Created once by class initialization, which the JVM runs a single time even when
             * several threads call instance.
             */
            private final static BillingIntegrationLGU instance = new BillingIntegrationLGU();
    }
}
