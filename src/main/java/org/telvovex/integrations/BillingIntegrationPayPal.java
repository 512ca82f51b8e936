/*
 * Sells the same kind of coin products through PayPal's mobile checkout library. init loads the
 * library on a background thread. InitPayPalTables builds an eight-row product table, and
 * requestPurchase looks up a row, makes sure the library exists, builds a PayPalPayment and starts
 * the checkout activity with request code 1. onActivityResult maps the returned result code to a
 * BillingIntegration call for the product remembered in _inf. _inf holds only one outstanding
 * purchase, so a second requestPurchase before the result comes back replaces it.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Locale;

public class BillingIntegrationPayPal {

	private static PayPalData[] paypalMoneyData = null;
	/**
	 * Request code for the checkout activity; onActivityResult reacts only to this code.
	 */
	private static final int request = 1;

	// Result codes of the PayPal library initialization.
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	public static void init() {
		startInitLibrary();
	}

	// Initializes the PayPal library on a background thread and reports the
	// result to hRefresh.
	private static void startInitLibrary() {
		// The library is loaded off the calling thread, and its outcome is posted to hRefresh as
		// one of the two codes.
		Thread libraryInitializationThread = new Thread() {
			public void run() {
				initLibrary();
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			};
		};

		libraryInitializationThread.start();
	}

	/**
	 * Receives the initialization result but takes no action for either code.
	 */
	static Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS: {
				break;
			}
			case INITIALIZE_FAILURE: {
				break;
			}
			}
		}
	};

	/**
	 * Creates and configures the library only when getInstance returns null, so repeat calls from
	 * init and requestPurchase leave an existing instance unchanged.
	 */
	private static void initLibrary() {
		PayPal pp = PayPal.getInstance();

		if (pp == null) {
			Activity activity = BaseIntegration.getActivity();
			pp = PayPal.initWithAppID(activity, IntegrationConfig.PayPalAppID,
					IntegrationConfig.PayPalServer);
			pp.setLanguage(Locale.getDefault().getLanguage());
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}

	public static void done() {
	}

	private static class PayPalData {
		String coinsId;
		float realPrice;
		int coinsBase;
	}

	/**
	 * Linear exact-match search, as in the Fortumo class; it returns null for a missing table, an
	 * unknown id or a null id.
	 */
	private static PayPalData PayPalDataByCoinsId(String coinsId) {
		if (paypalMoneyData != null) {
			for (int i = 0; i < paypalMoneyData.length; ++i) {
				if (paypalMoneyData[i].coinsId.equals(coinsId))
					return paypalMoneyData[i];
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Several ids here carry a "_new" suffix and the prices differ from the Fortumo table, so the
	 * same id can resolve differently in the two classes.
	 */
	public static void InitPayPalTables() {
		if (IntegrationConfig.IS_PAYPAL) {
			paypalMoneyData = new PayPalData[8];
			for (int i = 0; i < paypalMoneyData.length; ++i) {
				paypalMoneyData[i] = new PayPalData();
			}

			paypalMoneyData[0].coinsId = "new.rm0_new.robinson.zalvera.com";
			paypalMoneyData[0].realPrice = 1.99f;
			paypalMoneyData[0].coinsBase = 10;

			paypalMoneyData[1].coinsId = "new.rm1.robinson.zalvera.com"; 
			paypalMoneyData[1].realPrice = 4.99f;
			paypalMoneyData[1].coinsBase = 30;

			paypalMoneyData[2].coinsId = "new.rm2.robinson.zalvera.com"; 
			paypalMoneyData[2].realPrice = 19.99f;
			paypalMoneyData[2].coinsBase = 150;

			paypalMoneyData[3].coinsId = "new.rm3_new.robinson.zalvera.com";
			paypalMoneyData[3].realPrice = 25.99f;
			paypalMoneyData[3].coinsBase = 205;

			paypalMoneyData[4].coinsId = "new.gm0_new.robinson.zalvera.com";
			paypalMoneyData[4].realPrice = 1.99f;
			paypalMoneyData[4].coinsBase = 2000;

			paypalMoneyData[5].coinsId = "new.gm1.robinson.zalvera.com";
			paypalMoneyData[5].realPrice = 4.99f;
			paypalMoneyData[5].coinsBase = 10000;

			paypalMoneyData[6].coinsId = "new.gm2.robinson.zalvera.com";
			paypalMoneyData[6].realPrice = 19.99f;
			paypalMoneyData[6].coinsBase = 15000;

			paypalMoneyData[7].coinsId = "new.gm3_new.robinson.zalvera.com";
			paypalMoneyData[7].realPrice = 25.99f;
			paypalMoneyData[7].coinsBase = 100000;
		}
	}

	/**
	 * Row picked by the last requestPurchase and read by onActivityResult; it is null if that
	 * lookup failed.
	 */
	private static PayPalData _inf;

	public static void requestPurchase(String coinsId) {
		if (IntegrationConfig.IS_PAYPAL) {
			_inf = PayPalDataByCoinsId(coinsId);

			if (_inf != null) {
				if (PayPal.getInstance() == null) {
					initLibrary();
				}
				String itemName = "";
				String itemName2 = "";
				// Matches the marker anywhere in the id, not only at the start; for example,
				// "new.gm1..." gives "money" and "coins". An id with neither marker leaves the
				// names empty, and the purchase stops below.
				if (_inf.coinsId.indexOf("new.rm") != -1) {
					itemName = "totems";
					itemName2 = "totems";
				} else if (_inf.coinsId.indexOf("new.gm") != -1) {
					itemName = "money";
					itemName2 = "coins";
				}

				Log.d("mygame", "requestPurchase - " + coinsId + " itemName - " + itemName);
				
				if (itemName != null) {
					try {
						if (itemName.length() == 0) {
							return;
						}
					} catch (Exception ex) {
						Log.d("mygame","Exception - " + ex.getLocalizedMessage());
					}

					Log.d("mygame", "requestPurchase - " + coinsId + " itemName - " + itemName);
					Activity activity = BaseIntegration.getActivity();

					PayPalPayment newPayment = new PayPalPayment();

					newPayment.setCurrencyType(IntegrationConfig.PayPalCurrency);
					newPayment.setRecipient(IntegrationConfig.PayPalRecipient);
					newPayment.setSubtotal(new BigDecimal(_inf.realPrice));
					newPayment.setPaymentType(0);
					newPayment.setMerchantName("Add " + itemName);
					newPayment.setCustomID("8873482296");
					newPayment.setIpnUrl(IntegrationConfig.IpnUrl);
					// For example, the memo reads "10000 coins" for row 5.
					newPayment.setMemo(_inf.coinsBase + " " + itemName2);

					Intent checkoutIntent = PayPal.getInstance().checkout(newPayment,activity, new PayPalResultDelegate());

					// The result comes back through onActivityResult with request code 1.
					activity.startActivityForResult(checkoutIntent,request);
				}
			}
		}
	}

	/**
	 * Maps result -1 to completed, 0 to cancelled and 2 to failed, always for the _inf row; any
	 * other result code or request code is ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case request: {
			switch (resultCode) {
			// Activity.RESULT_OK
			case -1:
				// The payment succeeded.
				BillingIntegration.purchaseCompleted(_inf.coinsId, "", 0L, "", 0);
				break;
			// Activity.RESULT_CANCELED
			case 0:
				BillingIntegration.purchaseCancelled(_inf.coinsId);
				break;
			// The payment failed.
			case 2:
				BillingIntegration.purchaseFailed(_inf.coinsId);
				break;
			}
		}
		default:
		}
	}
}
