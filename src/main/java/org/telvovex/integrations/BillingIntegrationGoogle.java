/*
 * Connects the app's billing layer to in-app billing through IabHelper, keeping all state in
 * static fields. activityOnStart creates the helper and starts setup. purchasesNeedUpdateInfo,
 * requestPurchase and consume return early until that setup succeeds and sets mBillingSupported.
 * Inventory and purchase results arrive at the listener fields, which hand each purchase to a new
 * ValidateTask; that task verifies it off the main thread and reports only successes to
 * BillingIntegration. The host activity must forward onActivityResult so the helper can finish a
 * purchase flow, and confirmPurchaseCompletedNotification consumes a purchase rebuilt from its
 * JSON.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.telvovex.integrations.util.IabHelper;
import org.telvovex.integrations.util.IabResult;
import org.telvovex.integrations.util.Inventory;
import org.telvovex.integrations.util.Purchase;
import org.telvovex.integrations.util.SkuDetails;

public class BillingIntegrationGoogle {

	private static final String TAG = "RobinsonBilling";

	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult forwards every result to the
	 * helper whatever its code, leaving the matching to the helper.
	 */
	private static final int RESPONSE_CODE = 524056;

	/**
	 * Replaced on each activityOnStart and null before the first one, which onActivityResult
	 * checks for; the other entry points rely on mBillingSupported instead.
	 */
	private static IabHelper mHelper;

	private static final String base64EncodedPublicKey = (IntegrationConfig.IS_GPLAY_JAPAN) ?
			"YOUR_GOOGLE_PLAY_PUBLIC_KEY_JAPAN" :
			"YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	private static final Pattern PRICE_PATTERN = Pattern.compile("[\\d\\s]+[\\.,]?\\d+");
	
	/**
	 * Set true only in the setup callback on success; nothing in this class sets it back to false.
	 */
	private static boolean mBillingSupported = false;

	private static final String APPMETR_PKEY = (IntegrationConfig.IS_DEBUG) ? "YOUR_APPMETR_DEBUG_KEY" : "YOUR_APPMETR_KEY";

	/**
	 * One-shot task: validate stores the purchase and executes at once, so each purchase needs a
	 * fresh instance because an AsyncTask runs only once.
	 */
	private static class ValidateTask extends AsyncTask<Integer, Integer, Boolean> {
		public Purchase purchase;
		public boolean hideProgressDlg;
		
		public void validate(Purchase purchase, boolean hasGui) {
			// hasGui is true only for purchases from the live purchase flow, where requestPurchase
			// showed a progress dialog that onPostExecute must close; restored purchases pass
			// false.
			hideProgressDlg = hasGui;
			this.purchase = purchase;
			execute(0);
		}
		@Override
		protected Boolean doInBackground(Integer... opt) {
			try {
				return RobinsonAppMetr.verifyPayment(purchase.getOriginalJson(), purchase.getSignature(), APPMETR_PKEY);
			} catch(Exception e) {
				Log.e(TAG, "verifyPayment failrue", e);
			}
			// Any exception from verification ends here, so an unreachable verifier and a rejected
			// purchase look the same.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean validationResult) {
			// Runs before the result check so the dialog closes for valid and rejected purchases
			// alike.
			if (hideProgressDlg) {
				onPurchaseFinished();
			}
			// A rejected purchase is only dropped; nothing is reported to BillingIntegration for
			// it.
			if (validationResult) {
				Log.d(TAG, "Purchase:" + purchase.getOriginalJson());
				Log.d(TAG, "Signature:" + purchase.getSignature());
				BillingIntegration.purchaseCompleted(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getOriginalJson());
			}
		}
	}
	
	private static class PriceData {
		public String currency;
		public Float value;
		public String toString() {
			return value.toString() + currency;
		}
	}

	public static void init() {
		Log.v(TAG, "init");
	}

	public static void done() {
		Log.v(TAG, "done");
	}

	public static void activityOnStart() {
		Log.v(TAG, "activityOnStart");

		Activity activity = BaseIntegration.getActivity();

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(IntegrationConfig.IS_DEBUG);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished");

				// On failure mBillingSupported stays false, so requestPurchase reports billing
				// unavailable.
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

		        mBillingSupported = true;

				Log.d(TAG, "Setup successful");
			}
		});
	}

	public static void activityOnStop() {
		Log.v(TAG, "activityOnStop");
	}

	private static void onPurchaseFinished() {
		Log.v(TAG, "onPurchaseFinished");
		CommonUtilites.hideCancellableProgressDailog();
	}

	/**
	 * Receives the inventory queried by purchasesNeedUpdateInfo, reports price info for each SKU
	 * that has details, then revalidates every owned purchase without a dialog, so purchases still
	 * held are reported again.
	 */
	private static IabHelper.QueryInventoryFinishedListener refreshListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query refreshListener finished");

			if (result.isFailure()) {
				Log.e(TAG, "Failed to query refreshListener: " + result);
				return;
			} else try {
				Log.d(TAG, "Query refreshListener was successful");

				for (String sku : inventory.getAllSkus()) {
					SkuDetails details = inventory.getSkuDetails(sku);
					if (details == null){
						Log.w(TAG, "null details for [" + sku + "]");
						continue;
					}

					BillingIntegration.purchaseUpdateInfo(
						sku,
						true, // availability
						-1,
						details.getPriceFloat(),
						details.getLocalizedPrice(),
						details.getPriceCurrencyCode());
					
				}

				// An exception in either loop skips the remaining items; it is caught and logged
				// below.
				for (Purchase p : inventory.getAllPurchases()) {
					Log.d(TAG, "Purchase: " + p.getSku() +
								" [" + p.getPurchaseState() + "] ");

					new ValidateTask().validate(p, false);
				}
			} catch (Exception e) {
				Log.e(TAG, "refreshListener FAILURE", e);
			}
		}
	};

    /**
     * Only logs; the outcome of a consume is not passed on.
     */
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()){
                Log.d(TAG, "mConsumeFinishedListener, SUCCESS: " + purchase + ", RES: " + result);
            } else{
                Log.d(TAG, "mConsumeFinishedListener, FAILURE: " + purchase + ", RES: " + result);
            }
        }
    };

	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase p) {
			Log.d(TAG, "Query purchaseFinishedListener finished");

			// The dialog is hidden first on every failure, and each branch except the
			// already-owned one tells BillingIntegration with an empty SKU.
			if (result.isFailure()) {
				onPurchaseFinished();
				switch (result.getResponse()) {
					case IabHelper.IABHELPER_USER_CANCELLED: // cancelled by the helper
					case 1: { // cancelled by the user
						BillingIntegration.purchaseCancelled("");
						break;
					}
					case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: {
						BillingIntegration.purchaseBillingUnavailable("");
						break;
					}
					case 7: { // item already owned
						Log.d(TAG, "Already Owned. Purchase: [" + p + "] Res: [" + result + "]");
						break;
					}
					default: {
						Log.e(TAG, "Failed to query purchaseFinishedListener: " + result);
						BillingIntegration.purchaseFailed("");
						break;
					}
				}
				return;
			}

			Log.d(TAG, "Purchased item: " + p);
			try {
				// On success the dialog stays open until this task's onPostExecute closes it.
				new ValidateTask().validate(p, true);
			}
			catch(Exception e) {
				Log.e(TAG, "purchaseCompleted failure", e);
			}
		}
	};


	/**
	 * Copies the SKUs into a list and runs the async query on the UI thread, with results going to
	 * refreshListener; an IllegalStateException is logged only as a warning, other failures as
	 * errors.
	 */
	public static void purchasesNeedUpdateInfo(String[] skuIds) {
		Log.v(TAG, "purchasesNeedUpdateInfo");
		if (!mBillingSupported) return;
		final List<String> skus = new ArrayList<String>(skuIds.length);
		Collections.addAll(skus, skuIds);
		final Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mHelper.queryInventoryAsync(true, skus, refreshListener);
				} catch (IllegalStateException ex) {
					Log.w(TAG, "purchasesNeedUpdateInfo illegal state", ex);
				}catch (Exception ex) {
					Log.e(TAG, "purchasesNeedUpdateInfo failure", ex);
				}
			}
		});

	}

	public static void startBilling() {
	}

	public static void restoreTransactions() {
	}

	public static void requestPurchase(final String sku) {
		Log.v(TAG, "requestPurchase: " + sku);

		if (!mBillingSupported) {
            BillingIntegration.purchaseBillingUnavailable(sku);
			return;
		}

		// Shown before the hop to the UI thread and closed by mPurchaseFinishedListener on
		// failure, by ValidateTask after validation, or below if launching throws.
		CommonUtilites.showCancellableProgressDailog();
		final Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					mHelper.launchPurchaseFlow(activity, sku, RESPONSE_CODE, mPurchaseFinishedListener);
				} catch (Exception e) {
					Log.e(TAG, "requestPurchase", e);
					CommonUtilites.hideCancellableProgressDailog();
				}
			}
		});
	}

	/**
	 * Only payloadString is used, passed as the purchase JSON with an empty signature to rebuild
	 * the Purchase for consumeAsync; the other arguments are ignored.
	 */
	public static void confirmPurchaseCompletedNotification(final String purchaseId, final String orderId, final String payloadString, boolean alreadyPurchased) {
        final Activity activity = BaseIntegration.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
				try{
					Purchase purchase = new Purchase(payloadString, "");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				catch(Exception e){
					CommonUtilites.hideCancellableProgressDailog();
					Log.e(TAG, "Cannot consume product!", e);
				}
			}
        });
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper == null) {
			Log.d(TAG, "onActivityResult called, but mHelper is null");
		} else {
			// The helper ignores nothing here itself decides; every result is passed through, so
			// the helper must check requestCode.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public static void consume(String[] skuIds) {
		Log.v(TAG, "EraseAllItems");
		if (!mBillingSupported) return;
        final List<String> skus = new ArrayList<String>(skuIds.length);
        Collections.addAll(skus, skuIds);
        final Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					// Uses the synchronous query and consume calls, consuming each owned purchase
					// for the given SKUs in turn; the first exception stops the remaining ones.
					Inventory inv = mHelper.queryInventory(false, skus);
					for (Purchase p : inv.getAllPurchases()) { mHelper.consume(p); }

				}
				catch(Exception e){
					CommonUtilites.hideCancellableProgressDailog();
					Log.e(TAG, "Cannot consume product!", e);
				}
			}
		});

	}

}
