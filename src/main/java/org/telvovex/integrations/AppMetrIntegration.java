/*
 * Static bridge from the game to the RobinsonAppMetr analytics wrapper. StartSession must succeed
 * first, because every tracking method checks isSessionStarted and otherwise does nothing.
 * Lifecycle calls record pause times, and updateRegDate uses those times to throttle property
 * updates. Commands pushed by the service are sent to a native executeCommand once
 * startCommandCapture registers the listener. Most failures are caught and only logged.
 */
package org.telvovex.integrations;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appmetr.android.AppMetrListener;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMetrIntegration {
  public static String TAG = AppMetrIntegration.class.getSimpleName();
  
  /**
   * Set only after setup succeeds. If StartSession throws, it stays false and every other method
   * here does nothing.
   */
  private static boolean isSessionStarted = false;
  /**
   * Built in StartSession but only attached to the SDK by startCommandCapture.
   */
  private static AppMetrListener appMetrListener = null;
  /**
   * Shared throttle timestamp in milliseconds. onPause writes it, and so does each update that
   * updateRegDate lets through.
   */
  private static long lastSessionPauseTime = 0;
  private static JSONObject jsonObject = new JSONObject();
  private static String eventName = "";
	
  /**
   * Preferences are migrated before setup so that setup sees the migrated values. A failure in
   * either step is logged, and the session stays not started.
   */
  public static void StartSession(String appToken, Context context) {
	  try {
	 		
		  RobinsonAppMetr.migrateLibraryPreferences(context);
		RobinsonAppMetr.setup(appToken, context, null); // start within onCreate Application method
		      
		appMetrListener = new AppMetrListener() {
          // getString throws if "commandId" is missing. The full property object goes to native
          // code as a JSON string.
          public void executeCommand(JSONObject properties) throws Throwable {
            String commandId = properties.getString("commandId");
            AppMetrIntegration.executeCommand(commandId, properties.toString());
          }
        };
        isSessionStarted = true;
        Log.d(TAG, "Session started");
	  } catch (Exception e) {
		  Log.d(TAG, "StartSessionPixapi error" + e.toString());
	  }
  }
  
  public static void trackSession() {
	  try {
	    Log.d(TAG, "trackSession");
	    RobinsonAppMetr.trackSession();
	  } catch (Exception e) {
		  Log.d(TAG, "trackSession error");
	  }
  }

  /**
   * The pause time is only recorded when the SDK pause call did not throw.
   */
  public static void onPause() {
    if (isSessionStarted) {
      try {
        RobinsonAppMetr.onPause();
        lastSessionPauseTime = System.currentTimeMillis();
      } catch (Exception e) {
        Log.e(TAG, "onPause error");
      }
    }
  }

  public static void onResume() {
    if (isSessionStarted) {
      try {
        RobinsonAppMetr.onResume();
      } catch (Exception e) {
        Log.e(TAG, "onResume error");
      }
    }
  }

	/**
	 * Runs at most once per five minutes, measured from the last pause or the last update.
	 * Example: pause at t, then a call at t+2 min returns early. The first call after launch
	 * proceeds because the timestamp starts at 0. A regDate of 0 means "unknown" and is always
	 * skipped.
	 */
	public static void updateRegDate(double regDate, String country , String language, int level, String appVersion) {
	  if (isSessionStarted) {
	    if ((regDate == 0) || ((System.currentTimeMillis() - lastSessionPauseTime) < 5 * 60 * 1000))
	      return;
	    // The clock is reset before the attempt, so a failed attach still blocks retries for five
	    // minutes.
	    lastSessionPauseTime = System.currentTimeMillis();
	    try {
	      JSONObject properties = new JSONObject();
	      // The cast applies to regDate before the multiply, so fractional seconds are dropped.
	      // Example: 1500000000.7 becomes 1500000000000 ms.
	      Date regDateTimestamp = new Date((long)regDate * 1000);
	      properties.put("$installTimestamp", regDateTimestamp);
	      properties.put("$level", level);
	      properties.put("$country", country);
	      properties.put("$language", language);
	      properties.put("$version", appVersion);

	      RobinsonAppMetr.attachProperties(properties);
	      Log.i(TAG, "Properties attached:" + properties);
	    } catch (Exception e) {
	      Log.w(TAG, "attachProperties error");
	    }
	    // Sends a session event even when attaching the properties failed.
	    trackSession();
	  }
	}


  /**
   * Without a started session the purchase is not reported anywhere.
   */
  public static void trackPurchaseComplete(String orderId, String psUserSpentCurrencyCode,
			float psUserSpentCurrencyAmount, String purchaseId, String appCurrencyCode,
			int appCurrencyAmount) {

	if (isSessionStarted) {
		// Stays empty when there is no Google account or the lookup throws. The reported psUserId
		// is then the hash of the empty string.
		String accountIdRoot = "";
		try {
			  Activity activity = BaseIntegration.getActivity();
		      AccountManager am = AccountManager.get(activity); 
		      if(am != null)
		      {
		          Account[] accounts = am.getAccountsByType("com.google");
		          if(accounts.length > 0)
		        	  accountIdRoot = accounts[0].name;
		      }
	    } catch (Exception e) {
	        Log.e(TAG, "", e);
	    }
		
		try {
			JSONObject payment = new JSONObject();
			JSONObject properties = new JSONObject();
			payment.put("psUserId", accountIdRoot.hashCode());
			payment.put("psUserSpentCurrencyCode", psUserSpentCurrencyCode);
			payment.put("psUserSpentCurrencyAmount", psUserSpentCurrencyAmount);
			// The "orderId" field receives purchaseId and "transactionId" receives orderId. Anyone
			// reading the data must keep this mapping in mind.
			payment.put("orderId", purchaseId);
			payment.put("transactionId", orderId);
			payment.put("appCurrencyCode", appCurrencyCode);
			payment.put("appCurrencyAmount", appCurrencyAmount);
			payment.put("processor", IntegrationConfig.mAppMetrPaymentProcessor);
			// No extra properties are sent with the payment; the object stays empty.
			RobinsonAppMetr.trackPayment(payment, properties);
		} catch (Exception e) {
			Log.d(TAG, "trackPurchaseComplete error. err = " + e.toString());
		}
	}
  }

  public static void trackLevelUp(int level, int paidTotal, int totems, int coins, int wood, int food) {
    if (isSessionStarted) {
      try {
        JSONObject params = new JSONObject();
        params.put("PaidTotal", paidTotal);
        params.put("totems", totems);
        params.put("coins", coins);
        params.put("wood", wood);
        params.put("food", food);
        RobinsonAppMetr.trackLevel(level, params);
        Log.i(TAG, "trackLevelUp");
      } catch (Exception e) {
        Log.d(TAG, "trackLevel error. err = " + e.toString());
      }
    }
  }
 
  /**
   * A null or empty params string sends the event with no parameters. Text that is not valid JSON
   * throws, and the event is only logged, not sent.
   */
  public static void LogPixAPICustomEvent(String event,String paramsJsonString)
  {
	  if (isSessionStarted) {
		  try {
			  if(paramsJsonString != null && paramsJsonString.length() > 0) {
				  RobinsonAppMetr.trackEvent(event, new JSONObject(paramsJsonString));
				  Log.i(TAG,"Custom event '" + event + "' tracked with params: " + paramsJsonString);
			  } else {
				  RobinsonAppMetr.trackEvent(event);
				  Log.i(TAG,"Custom event '" + event + "' tracked with empty params");
			  
			  }
		  } catch (Exception e) {
			  Log.w(TAG, "LogPixAPICustomEvent error",  e);
		  }
	  }
  }
  
  /**
   * A null url throws inside the try and is logged. An empty url is skipped without a log.
   */
  public static void trackInstallURL(String url) 
  {
      if (isSessionStarted) {
          try {
              if (url.length() != 0) {
                  RobinsonAppMetr.trackInstallURL(url);
                  Log.i(TAG,"Track install URL: '" + url);
              }
          } catch (Exception e) {
              Log.d(TAG, "trackInstallURL error");
          }
      }
  }

  public static void pullCommands() {
    if (isSessionStarted) {
      try {
        RobinsonAppMetr.pullCommands();
      } catch (Exception e) {
          Log.d(TAG, "pull commands");
      }
    }
  }

  /**
   * Attaches the listener, so service commands start reaching executeCommand. stopCommandCapture
   * detaches it again.
   */
  public static void startCommandCapture() {
    if (isSessionStarted) {
      Log.d(TAG, "command capture resumed");
      RobinsonAppMetr.getInstance().setListener(appMetrListener);
    }
  }

  public static void stopCommandCapture() {
    if (isSessionStarted) {
      RobinsonAppMetr.getInstance().setListener(null);
      Log.d(TAG, "command capture paused");
    }
  }
    
  /**
   * Implemented in native code. Any Throwable it throws propagates out of the listener callback.
   */
  public static native void executeCommand(String commandId, String properties) throws Throwable;
  
  /**
   * Only JSONException is caught here, so other exceptions from the SDK reach the caller.
   */
  public static void track(String paramsJson) {
    if (isSessionStarted) {
      try {
        JSONObject json = new JSONObject(paramsJson);
        RobinsonAppMetr.getInstance().track(json);
      } catch (JSONException error) {
        Log.e(TAG, "track failed", error);
      }
    }
  }
   
  /**
   * Catches Throwable, so even errors thrown by the SDK are only logged.
   */
  public static void trackAttachProperties(String paramsJson) {
      if (isSessionStarted) {
          Log.d(TAG, "Param value: " + paramsJson);
          try {
              JSONObject json = new JSONObject(paramsJson);
              RobinsonAppMetr.attachProperties(json);
              Log.i(TAG, "Properties attached:" + paramsJson);
          } catch (Throwable t) {
              Log.e(TAG, "attachProperties failed", t);
          }
      }
  }   
   
  public static void trackExperimentStart(String experiment,String group) {
      if (isSessionStarted) {
          Log.i(TAG, "trackExperimentStart: " + experiment + " " + group);
          RobinsonAppMetr.trackExperimentStart(experiment, group);
      }
  }   
   
  public static void trackExperimentEnd(String experiment) {
      if (isSessionStarted) {
          Log.i(TAG, "trackExperimentEnd: " + experiment);
          RobinsonAppMetr.trackExperimentEnd(experiment);
      }
  }

  /**
   * A null errorCode selects the success report. Any other value reports an error together with
   * errorMessage. optionsString must parse as a JSON array.
   */
  public static void trackOptions(String commandId, String optionsString, String errorCode, String errorMessage) {
    if (isSessionStarted) {
        try {
            JSONArray  options = new JSONArray(optionsString);
            if (errorCode == null) {
                RobinsonAppMetr.getInstance().trackOptions(commandId, options);
            } else {
                RobinsonAppMetr.getInstance().trackOptionsError(commandId, options, errorCode, errorMessage);
            }
        } catch (JSONException error) {
            Log.e(TAG, "track failed", error);
        }
    }
  }
  
  /**
   * Like trackAttachProperties, the whole object is logged before and after it is sent.
   */
  public static void trackState(String paramsJson) {
      if (isSessionStarted) {
          Log.d(TAG, "Param value: " + paramsJson);
          try {
              JSONObject json = new JSONObject(paramsJson);
              RobinsonAppMetr.trackState(json);
              Log.i(TAG, "State attached:" + paramsJson);
          } catch (Throwable t) {
              Log.e(TAG, "trackState failed", t);
          }
      }
  }
  
  /**
   * A failed flush is only logged, so the caller cannot tell whether anything was sent.
   */
  public static void flush() {
      if (isSessionStarted) {
          try {
              RobinsonAppMetr.flush();
          } catch (Exception e) {
              Log.w(TAG, "flush failure");
          }
      }
  }
}
