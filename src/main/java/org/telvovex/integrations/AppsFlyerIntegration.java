/*
 * Reports an in-app purchase to AppsFlyer.
 */
package org.telvovex.integrations;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerIntegration
{
	
	
	public static void trackIAP(String sku, String curCode, float price)
	{
		// Sets the currency first so it applies to the event sent next, which uses the SKU as its
		// name and the price as text.
		Activity activity = BaseIntegration.getActivity();
		AppsFlyerLib.setCurrencyCode(curCode);
		AppsFlyerLib.sendTrackingWithEvent(activity, sku, Float.toString(price));

	}
}
