/*
 * Reports app usage to Mixpanel through one static MPMetrics client. onCreate stores the token,
 * updateRegDate builds the client and calls trackLoginEvent, and the track methods send install,
 * daily login, purchase and level-up events. The registration date is kept in the static regDate
 * field and under "regDate" in the MixPanelCfgData preferences. Those preferences also hold the
 * last login time and the level that trackLevelUp writes and trackLoginEvent reads. The track
 * methods do nothing while the client is null, so onCreate and then updateRegDate must run first.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MPMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class MixPanelIntegration {

	public static final String MIXPANEL_CFG_DATA = "MixPanelCfgData";

	/**
	 * Creates a fresh client and attaches device ID, country code and version name, plus the
	 * referrer and registration date when they are non-empty, so Mixpanel adds them to every later
	 * event. An empty regDate leaves the static field unchanged.
	 */
	private static void registerSuperProperties(String regDate) {
		try {
			mMPMetrics = new MPMetrics(BaseIntegration.getActivity(), mAppToken);
			JSONObject superProperties = new JSONObject();
			superProperties.put("deviceID", CommonUtilites.getDeviceId());
			String adRef = MobiGoogleAnalyticTracker.getReferrerString(); 
			if (adRef.length() != 0)
			    superProperties.put("referrerString", adRef);
			superProperties.put("countryCode", CommonUtilites.getCountryCode());
			superProperties.put("versionName", CommonUtilites.getVersionName());
			if (regDate.length() != 0) {
				superProperties.put("regDate", regDate);
				MixPanelIntegration.regDate = regDate;
			}
			mMPMetrics.registerSuperProperties(superProperties);
			Log.i("MixPanel", "Properties attached:" + superProperties);
		} catch (Exception e) {
			Log.e("MixPanel", "registerSuperProperties error", e);
		}
	}

	public static void onCreate(String appToken) {
		mAppToken = appToken;
	}
	
	/**
	 * With a saved date the client is built by registerSuperProperties, which also copies the date
	 * into the static field; otherwise a bare client is built. On a fresh install the field stays
	 * empty, so trackLoginEvent takes its first-run path.
	 */
	public static void updateRegDate() {
		try {
			String regDateString = BaseIntegration.getContext().getSharedPreferences(MIXPANEL_CFG_DATA, Context.MODE_PRIVATE).getString("regDate", "");
			if (regDateString.length() != 0) {
				registerSuperProperties(regDateString);				
			} else {
				mMPMetrics = new MPMetrics(BaseIntegration.getActivity(), mAppToken);
			}				
			trackLoginEvent();
		} catch (Exception e) {
			Log.e("MixPanel", "updateRegDate error", e);
		}
	}
	
	public static String regDate = "";
	
	/** track this event when game starts
	 */
	public static void trackLoginEvent() {
		if (mMPMetrics != null) {
		    try {
			    SharedPreferences settings = BaseIntegration.getContext().getSharedPreferences(MIXPANEL_CFG_DATA, Context.MODE_PRIVATE);				
				// The static field, not the preferences, decides first run, so this relies on
				// updateRegDate having copied any saved date in first.
				Boolean isFirstRun = regDate.length() == 0; 
				if (isFirstRun) { //if first run (install)
					//get current date and save regDate
					Calendar now = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String regDateString = sdf.format(now.getTime());
					// Registering first puts the date on the install event; the date reaches the
					// preferences only afterwards.
					registerSuperProperties(regDateString);
					// The install is tracked once, on the client that the first run creates.
					trackInstallEvent();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("regDate", regDateString);
					editor.commit();
					Log.d("MixPanel", "First run with regDate " + regDateString + " tracked");
				}
		
				Calendar now = Calendar.getInstance();
				//track only if day of year has changed or with first run
				long lastLoginTrack = settings.getLong("lastLoginTrack", 1L);
				Calendar lastLogin = Calendar.getInstance();
				lastLogin.setTimeInMillis(lastLoginTrack);
				if ( (now.get(Calendar.YEAR) > lastLogin.get(Calendar.YEAR)) || (now.get(Calendar.DAY_OF_YEAR) > lastLogin.get(Calendar.DAY_OF_YEAR)) ) { //"login" event
					// Level last saved by trackLevelUp, or 0 if none was saved.
					int level = settings.getInt("level", 0);
					JSONObject properties = new JSONObject();
					properties.put("level", level);
					mMPMetrics.track("login", properties);
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("lastLoginTrack", now.getTimeInMillis());
					editor.commit();
					Log.d("MixPanel", "Login with regDate " + regDate + " and level " + level + " tracked");
				} else {
					Log.d("MixPanel", "Login track skipped");
				}
			} catch (Exception e) {
				Log.e("MixPanel", "trackLoginEvent error", e);
			}
		}
	}
	
	/** track this event when at install time 
	 */	
	public static void trackInstallEvent() {
		if (mMPMetrics != null) {
		    try {
			    mMPMetrics.track("install", null);
			} catch (Exception e) {
				Log.e("MixPanel", "trackInstallEvent error", e);
			}
		}
	}
	
	/**  track this event after successful purchase 
	 */
	public static void trackPurchaseEvent(final String purchaseId, final String orderId, final float price, final String currency, final int level) {
		Activity activity = BaseIntegration.getActivity();
		// The event is built on the UI thread, and a client that is null by then drops it without
		// a log.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mMPMetrics != null) {
				    try {
					    JSONObject properties = new JSONObject();
					    properties.put("purchaseId", purchaseId);
					    properties.put("currency", currency);
					    properties.put("price", price);
					    properties.put("orderID", orderId);
					    properties.put("level" , level);
					    mMPMetrics.track("purchase", properties);
				    } catch (Exception e) {
					    Log.e("MixPanel", "trackPurchaseEvent error", e);
				    }
				}
			}
		});		
	}
	
	/**  track this event after level increase 
	 */	
	public static void trackLevelUp(int level, int paidTotal) {
		final int _level = level;
		final int _paidTotal = paidTotal;
		Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {		
				try {
				    //update level in configuration data
				    SharedPreferences settings = BaseIntegration.getContext().getSharedPreferences(MIXPANEL_CFG_DATA, Context.MODE_PRIVATE);				
				    SharedPreferences.Editor editor = settings.edit();
				    // Saved even when the client is null, so the next daily login event reports
				    // it.
				    editor.putInt("level", _level);
				    editor.commit();
				    //track LevelUp event
					if (mMPMetrics != null) {
					    JSONObject properties = new JSONObject();
					    properties.put("Level", _level);
					    properties.put("Paid total ", _paidTotal);
					    mMPMetrics.track("LevelUp", properties);
					    Log.d("MixPanel", "LevelUp tracked");
					} else {
					    Log.w("MixPanel", "mMPMetrics is null");
				    }
			    } catch (Exception e) {
				    Log.e("MixPanel", "trackLevelUp error", e);
			    }
			}
		});		
	}

	/**
	 * Queued events are flushed before the client is dropped, and a flush failure is ignored;
	 * after this every track call does nothing until updateRegDate runs again.
	 */
	public static void onDestroy() {
		try {
			if (mMPMetrics != null)
			    mMPMetrics.flush();
		} catch (Exception e) {
		}
		mMPMetrics = null;
	}

	private static MPMetrics mMPMetrics = null;
	private static String mAppToken = "";	
}
