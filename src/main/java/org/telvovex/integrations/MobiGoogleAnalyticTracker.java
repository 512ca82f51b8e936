/*
 * Wraps the Google Analytics tracker in static calls. onCreate starts a session and logs a page
 * view only when IntegrationConfig enables it, onPurchaseeCompleted records a sale, and onDestroy
 * ends the session. The stored referrer read here is also used by the Mixpanel and PixAPI
 * integrations.
 */
package org.telvovex.integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

public class MobiGoogleAnalyticTracker {
	
	public static final String TAG = "MobiGoogleAnalyticTracker";
	
	static GoogleAnalyticsTracker tracker = null;
	
	/**
	 * Returns the saved install referrer, or an empty string when none is saved or the preferences
	 * cannot be read.
	 */
	public static String getReferrerString() {
		String referrerString = "";
		try {
			SharedPreferences prefs = BaseIntegration.getContext().getSharedPreferences("GA_PREFS", Context.MODE_PRIVATE);
			if (prefs != null) 
				referrerString = prefs.getString("referrer", "");
		} catch (Exception e) {
			
		}
		return referrerString;
	}

	public static void onCreate() {
		if (IntegrationConfig.mGoogleAnalyticsIntegrated) {
			String referrerString = getReferrerString();
			tracker = GoogleAnalyticsTracker.getInstance();
			
			try { //on failure the tracker is dropped
				tracker.startNewSession(IntegrationConfig.mGoogleAnalyticsAppId, 50, BaseIntegration.getContext());
				tracker.setDebug(true);
				// A referrer the tracker rejects is ignored, so the session still starts.
				if (referrerString.length() != 0) 
					try {
						tracker.setReferrer(referrerString);
					} catch (Exception e) {}
				tracker.trackPageView("Session");
			} catch (Exception e) {
				// With the tracker null, the purchase and destroy methods skip their calls.
				tracker = null;
				return;
			}
	
			try {
				tracker.dispatch();
			} catch (Exception e) {
			}
		}
	}

	public static void onPurchaseeCompleted(String itemId, String orderId, float price, String SKU, String storeName) {
		if (tracker != null) 

			try {
				// Records one transaction with zero tax and shipping and one item of quantity 1 at
				// the full price, then sends them. Any failure is ignored.
				tracker.addTransaction( (new Transaction.Builder(orderId, price))
						.setStoreName(storeName)
				        .setTotalTax(0)
						.setShippingCost(0.0)
						.build() );

				tracker.addItem(new Item.Builder(orderId, SKU, price, 1L).setItemName(itemId).setItemCategory("Totems or money")
						.build() );

				tracker.trackTransactions();
			} catch (Exception e) {
			}
	}

	public static void onDestroy() {
		if (tracker != null)
		    try {
			    tracker.stopSession();
			} catch (Exception e) {
			}
		tracker = null;
	}
}
