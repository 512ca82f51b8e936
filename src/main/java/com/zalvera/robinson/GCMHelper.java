/*
 * Registers the device for Google Cloud Messaging on a background thread and passes the resulting
 * registration id on. register() starts the task with the sender ids. doInBackground checks for
 * Play Services, then reuses a stored id only if it was saved under the current app version code;
 * otherwise it asks GCM for a new id and stores it with that version code. onPostExecute receives
 * the id on the UI thread, hands it to CommonUtilites.registerPushId and attaches it as the
 * "$pushId" property through RobinsonAppMetr.
 */
package com.zalvera.robinson;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;
import org.telvovex.integrations.CommonUtilites;
import org.telvovex.integrations.RobinsonAppMetr;

public class GCMHelper extends AsyncTask<String, Integer, String> {
	
	public static final String TAG = GCMHelper.class.getName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;	
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Holds the stored or newly issued id while doInBackground runs.
	 */
	String regId;
	private final Context context;
	
	GCMHelper(Context context) 
	{
		this.context = context;
	}

	/**
	 * Each call makes a new task because an AsyncTask instance can execute only once. The sender
	 * ids go unchanged to gcm.register.
	 */
	public static void register(Context ctx, String... senderId) 
	{
		GCMHelper register = new GCMHelper(ctx);
        register.execute(senderId);
	}

	/**
	 * Any result code other than SUCCESS gives false, including codes the user could resolve.
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    return (resultCode == ConnectionResult.SUCCESS);
	}
	
	@Override
	protected String doInBackground(String ... senderId) {
		try 
		{
			// Without Play Services the method falls through to return null, so onPostExecute does
			// nothing.
			if (checkPlayServices(context) == false) 
			{
				Log.i(TAG, "No valid Google Play Services APK found.");
			}
			else
			{
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				regId = getRegistrationId(context);

				Log.d(TAG, "SharedPreferences regId=" + regId);

				// getRegistrationId returns null both when no id is stored and when the version
				// changed, so both cases re-register.
				if (regId == null || regId.isEmpty()) 
				{
					// This is a blocking network call. On IOException nothing is stored and null
					// is returned.
					regId = gcm.register(senderId);
					setRegistrationId(context, regId);
					Log.d(TAG, "Register ok, regId=" + regId);
				}
				return regId;
			}
		} catch (IOException ex) {
			Log.e(TAG, "Registration failure", ex);
		}
		return null;
	}

	/**
	 * A null or empty id is ignored. A failure in any of the steps is logged only as a warning.
	 */
	protected void onPostExecute(String msg)
	{
		if (msg != null && msg.isEmpty() == false)
		{
			try
			{
				CommonUtilites.registerPushId(msg);
				JSONObject props = new JSONObject();
				props.put("$pushId", msg);
				RobinsonAppMetr.attachProperties(props);
				Log.i(TAG, "Properties attached:" + props);
			}
			catch (Exception e)
			{
				Log.w(TAG, "attachProperties error");
			}
		}
	}	
	
	/**
	 * For example, stored version "12" with current version 13 gives null and forces a new
	 * registration. A missing version attribute reads as "0".
	 */
	private String getRegistrationId(Context context) 
	{
		String registrationId = CommonUtilites.getAttribute(context, PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) 
		{
			Log.w(TAG, "Shared Preferences regId is empty!");
			return null;
		}
		int registeredVersion = Integer.parseInt(CommonUtilites.getAttribute(context, PROPERTY_APP_VERSION, "0"));
		int currentVersion = CommonUtilites.getVersionCode();
		if (registeredVersion != currentVersion) 
		{
			Log.w(TAG, "Version code changed: " + registeredVersion);
			return null;
		}
		return registrationId;
	}

	/**
	 * Saving the version with the id lets getRegistrationId detect an app update later.
	 */
	private void setRegistrationId(Context context, String registrationId) 
	{
		CommonUtilites.setAttribute(context, PROPERTY_REG_ID, registrationId);
		CommonUtilites.setAttribute(context, PROPERTY_APP_VERSION, Integer.toString(CommonUtilites.getVersionCode()));
	}
}
