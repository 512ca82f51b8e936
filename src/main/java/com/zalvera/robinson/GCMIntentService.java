/*
 * Handles incoming GCM intents on a worker thread. onHandleIntent reads the message type and
 * dispatches to onError, onDeletedMessages or onMessage, then always calls
 * GCMCommonBroadcastReceiver.completeWakefulIntent. onMessage pulls commands, tracks a
 * "log/push_received" event, and compares the pushed versionCode with the installed one. It then
 * turns the "alert" object of the "aps" JSON into text that processAlert broadcasts to
 * NotificationReceiver.
 */
package com.zalvera.robinson;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telvovex.integrations.NotificationReceiver;
import org.telvovex.integrations.RobinsonAppMetr;


public class GCMIntentService extends IntentService {
	
	private static final String TAG_GCM = GCMIntentService.class.getName();
	
	public GCMIntentService() {
		// The canonical class name becomes the worker thread's name.
		super(GCMIntentService.class.getCanonicalName());
	}

	/**
	 * Returns 0 if the package info cannot be read.
	 */
	private int getVersionCode() {
		PackageInfo pInfo = null;
		
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
			return 0;
		}
		
		return pInfo.versionCode;
	}
	
	/**
	 * Every failure inside is caught and logged, so a bad push only drops its notification.
	 */
	protected void onMessage(Context ctx, Intent intent)
	{
		try
		{
			RobinsonAppMetr.pullCommands();
			
			String aps = intent.getStringExtra("aps");
			String versionCodeString = intent.getStringExtra("versionCode");
			String versionName = intent.getStringExtra("versionName");
			String messageID = intent.getStringExtra("messageID");
			
			int versionCode = 0;
			
			try {
				// A missing extra makes parseInt throw, so versionCode stays 0 and the version
				// gate below is skipped.
				versionCode = Integer.parseInt(versionCodeString);
			} catch (Exception e) {
				versionCode = 0;
			}
					
			try {
				JSONObject props = new JSONObject();
				props.put("messageID", messageID);
				
				// This runs before the version gate, so pushes that are later ignored are still
				// tracked.
				RobinsonAppMetr.trackEvent("log/push_received", props);
			} catch (Exception e) {
				Log.w(TAG_GCM, "RobinsonAppMetr.trackEvent(log/push_received) error. Exception: " + e);
			}
			
			boolean redirect_to_market = false;			
			Log.w(TAG_GCM, "versionCode = " + String.valueOf(versionCode));
			// Example: pushed "15" with installed 14 sets the market redirect and records the
			// version. Pushed "14" returns here, and no notification is shown.
			if (versionCode != 0) {
				int current_versionCode = this.getVersionCode();
				if (versionCode <= current_versionCode) {
		            return;
				}
				redirect_to_market = true;
				robinsonVersionCheck.KnownLastVersion(ctx, versionCode, versionName);
			}
			
			Log.d(TAG_GCM, "APS string: " + aps);
			if (aps != null) 
			{
				JSONObject json = new JSONObject(aps);
				Log.d(TAG_GCM, "JSON: " + json);
				if (json.has("alert")) 
				{
					// getJSONObject requires "alert" to be an object. A plain string throws, and
					// the outer catch handles it.
					JSONObject alert = json.getJSONObject("alert");
					processAlert(alert, ctx, intent, redirect_to_market);
					Log.d(TAG_GCM, "alert processed");
				}
			}
		} 
		catch (Exception e) 
		{
			Log.w(TAG_GCM, "onMessage failure. " + e);
		}
	}

	protected void onError(Context ctx, Intent intent)
	{
		Log.w(TAG_GCM, "pushError error. " + intent);		
	}
	protected void onDeletedMessages(Context ctx, Intent intent)
	{
		Log.d(TAG_GCM, "onDeletedMessages");
	}
	
	protected void processAlert(JSONObject alert, Context ctx, Intent intent, boolean redirect_to_market) throws JSONException 
	{
		String message;		
		// isNull is also true when the key is absent. In that case nothing is broadcast.
		if (alert.isNull("loc-key")) 
		{
			Log.d(TAG_GCM, "loc-key is null !");
		} 
		else 
		{
			String loc_key = alert.getString("loc-key");
			// A resId of 0 means no string resource has that name. loc_key itself is then used as
			// the format string or as the text.
			int resId = ResourceUtils.string(loc_key, ctx);
			Log.d(TAG_GCM, "loc-key resource id = " + resId);
			if (alert.has("loc-args")) 
			{
				JSONArray arr = alert.getJSONArray("loc-args");
				int count = arr.length();
				final Object args[] = new Object[count];

				for (int i = 0; i < count; ++i) 
				{
					// Arguments keep their JSON types, so format specifiers must match. For
					// example, ["Ann", 3] fits "%1$s has %2$d".
					args[i] = arr.get(i);
				}
				if (resId != 0)
					message = ctx.getString(resId, args);
				else
					message = String.format(loc_key, args);
			} 
			else 
			{
				if (resId != 0)
					message = ctx.getString(resId);
				else
					message = loc_key;
			}
			Log.d(TAG_GCM, "prepareIntent");
			Intent in = new Intent(ctx, NotificationReceiver.class);
			in.putExtra("notify_message", message);
			// Every alert is sent with the same notify_id, 6.
			in.putExtra("notify_id", 6);
			
			if (redirect_to_market) {
				// If no "goto_market_url" string exists, getString throws. onMessage catches that,
				// and no broadcast is sent.
				int url_id = ResourceUtils.string("goto_market_url", ctx);
				in.putExtra("redirect_to_market", ctx.getString(url_id));
			}

			Log.d(TAG_GCM, "sendingIntent");
			ctx.sendBroadcast(in);			
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Intents with no extras skip dispatch but still reach completeWakefulIntent.
		if (extras != null && !extras.isEmpty()) 
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				onError(this, intent);
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{ 
				onDeletedMessages(this, intent);
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				onMessage(this, intent);
			}
		}
		GCMCommonBroadcastReceiver.completeWakefulIntent(intent);
	}
}
