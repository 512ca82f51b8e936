/*
 * Handles a broadcast that carries a referrer extra, when Google Analytics is enabled. It saves
 * the referrer in the private GA_PREFS preferences. It then opens a tracker session, records a
 * Referral page view with that referrer, dispatches, and stops the session. Any exception is
 * logged and swallowed.
 */
package org.telvovex.integrations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleAnalyticReceiver extends BroadcastReceiver
{
	public final static String TAG = "GoogleAnalyticReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
	        if (IntegrationConfig.mGoogleAnalyticsIntegrated)
        	{
	            Bundle extras = intent.getExtras();
	            // This default is kept only when the intent has no extras. If extras exist but
	            // lack the key, getString returns null.
	            String referrer = "unknown";
	            if (extras != null)
	            {
	                referrer = extras.getString("referrer");
	            }

	            SharedPreferences prefs =
	                    context.getSharedPreferences("GA_PREFS", Context.MODE_PRIVATE);
	            if (prefs != null)
	            {
		            SharedPreferences.Editor editor = prefs.edit();
		            if (editor != null)
		            {
		            	editor.putString("referrer", referrer);
			            // commit writes synchronously, so the referrer is stored before tracking
			            // starts.
			            editor.commit();
		            }
	            }
	            
	            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	            tracker.setDebug(true);
	            tracker.startNewSession(IntegrationConfig.mGoogleAnalyticsAppId, context);
	            tracker.setReferrer(referrer);
	            tracker.trackPageView("Referral");
	            Log.v(TAG, "Dispacthing and closing");
	            tracker.dispatch();
	            tracker.stopSession();
        	}
		} 
		catch (Exception e)
		{
            Log.e(TAG, e.toString());
		}
	}
}
