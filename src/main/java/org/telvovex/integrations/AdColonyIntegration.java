/*
 * Sends a one-time install record for the app to a remote logging endpoint and remembers success
 * in private preferences. StartSession launches PingServerAsyncTask, whose background thread calls
 * pingServer. pingServer reads the "ping_done" flag from "AD_COLONY_PREFS" and, only if it is
 * unset, posts a JSON body built from the package name, today's date, the device's ANDROID_ID and
 * its model. The flag is set only when the response carries resultCode 0, so any failure leaves it
 * false and the next StartSession tries again. BaseIntegration must already hold a context and
 * activity; otherwise the exceptions are swallowed and nothing is sent.
 */
package org.telvovex.integrations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @brief Integration for the AdColony advertisement system
 * 
 */
public class AdColonyIntegration {

	/**
	 * Year, month and day as digits joined by hyphens, formatted in the device's default time zone
	 * by getDateAsString.
	 */
	private static final String DATE_FORMAT_NOW = "yyyy-MM-dd";

	private static void pingServer() {

		// Starts false so that a failure to read the preferences leads to a send attempt rather
		// than a skip.
		boolean pingDone = false;
		
		try {

			SharedPreferences prefs = BaseIntegration.getContext().getSharedPreferences(
                    "AD_COLONY_PREFS", Context.MODE_PRIVATE);

			if (prefs != null) {
				pingDone = prefs.getBoolean("ping_done", false);
			}
		}
		catch (Exception ex) {
			// pass
		}

		if (!pingDone) {

			try {

				String deviceId = getDeviceId();
				String deviceName = getDeviceType();
				String packageName = BaseIntegration.getActivity().getApplication().getPackageName();
				String recordDate = getDateAsString();

				JSONObject jsonObj = new JSONObject();

				jsonObj.put("bundleName", packageName);
				jsonObj.put("recordDate", recordDate);
				jsonObj.put("deviceId", deviceId);
				jsonObj.put("deviceType", deviceName);

				String jsonRequest = jsonObj.toString();

				// The request blocks until the server answers, which is why pingServer is only
				// reached through doInBackground, off the UI thread.
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://logging.adtilt.com/adcolony-logging/api/cpibundleinstall");

				httppost.setEntity(new StringEntity(jsonRequest, "UTF8"));
				httppost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httppost);
				String jsonResponse = EntityUtils.toString(response.getEntity());

				Log.d("AdColony", "Responce = " + jsonResponse);

				// A body that is not JSON, or one without an integer resultCode, throws here and
				// lands in the catch below, leaving the flag unset.
				JSONObject jsonObjResponse = new JSONObject(jsonResponse);

				if ((jsonObjResponse != null)
                        && (jsonObjResponse.getInt("resultCode") == 0)) {

					SharedPreferences prefs = BaseIntegration.getContext().getSharedPreferences(
                            "AD_COLONY_PREFS", Context.MODE_PRIVATE);

					if (prefs != null) {

						SharedPreferences.Editor editor = prefs.edit();

						if (editor != null) {
							editor.putBoolean("ping_done", true);
							editor.commit();
						}
					}
				}
			}
			catch (Exception ex) {
				// pass
			}
		}
	}

	/**
	 * Returns at once; doInBackground does not read the integer argument.
	 */
	public static void StartSession() {
	    new PingServerAsyncTask().execute(0);
	}

	private static String getDateAsString() {

		// Stays empty if formatting throws, and the empty string is then sent as recordDate.
		String dateNow = "";

		try {

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			dateNow = sdf.format(cal.getTime());

		}
		catch (Exception ex) {
			// pass
		}

		return dateNow;
	}
	
	private static String getDeviceId() {
		
		Context context = BaseIntegration.getContext();
	    // Stays empty if the lookup throws, for example when BaseIntegration has no context yet.
	    String androidId = "";
	    
	    try {
	    	androidId = Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID); 	
	    }
	    catch (Exception ex) {
	    	// pass
	    }
	    
	    return androidId;
	}	
	
	private static String getDeviceType() {
		
		// Used only if reading Build.MODEL throws.
		String deviceType = "AndroidDevice";
		
		try {	
			deviceType = Build.MODEL;	        
		}
		catch (Exception ex) {
			// pass
		}
		
		return deviceType;
	}

	private static class PingServerAsyncTask extends AsyncTask<Integer, Integer, Void> {

	    /**
	     * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
	     */
	    @Override
	    protected void onPostExecute(Void result) {
	        //pass
	    }

	    /**
	     * Here the background thread work is done
	     */
		@Override
		protected Void doInBackground(Integer... params) {
	
			AdColonyIntegration.pingServer();
			return null;
		}

	    /**
	     * This method can be invoked from doInBackground to publish updates on the UI thread while the background computation is still running
	     */
		@Override
        protected void onProgressUpdate(Integer... progress) {
			//pass
        }
    }
}
