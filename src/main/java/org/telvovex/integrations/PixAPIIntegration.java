/*
 * Passes game analytics and remote commands between the app and the PixAPI library. StartSession
 * sets the library up and marks the session started; most other methods return at once until then.
 * StopSession only clears that flag, so later guarded calls stop reaching PixAPI. Commands from
 * the library go to the native executeCommand, and their Android Handler is installed by
 * startCommandCapture and removed by stopCommandCapture or onPause. A custom event can be built
 * over several calls: LogPixAPIEventBegin, any number of Add calls, then LogPixAPIEventEnd, all
 * sharing one static JSON object and name.
 */
package org.telvovex.integrations;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvera.android.PixAPI;
import com.zalvera.android.PixAPIListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PixAPIIntegration {
	
	/**
	 * The ID is stored first because startSessionPure reads it from the field.
	 */
	public static void StartSession(String id, Context context) {
	    mAppId = id;
    	startSessionPure(context);
	}
		
	/**
	 * The library is not shut down; guarded methods just return until StartSession runs again.
	 */
	public static void StopSession() {
        if (isSessionStarted) {
        	isSessionStarted = false;
        }		
	}
	
	private static boolean isSessionStarted = false;
	private static String mAppId = "";
	
	private static void startSessionPure(Context context) {
		try {
	        PixAPI.setupWithToken(mAppId, context, null, null);
	        // The guard inside lets this clear the handler only when a session is already marked
	        // started, as on a repeated StartSession; on a first start it returns without action.
	        stopCommandCapture();
	        PixAPI.getInstance().setListener(new PixAPIListener() {
			    @Override
	    	    public void executeCommand(JSONObject properties) throws Throwable {
	        	    // A command without "commandId" throws from getString and skips the native
	        	    // call; otherwise the ID and the whole command JSON go to native code.
	        	    String commandId = properties.getString("commandId");
	        	    PixAPIIntegration.executeCommand(commandId, properties.toString());	        	
		        }
	        });
	        // trackLoginEvent has no session guard, so it is sent here before the flag is set.
	        trackLoginEvent();
            // Set only when every preceding call has returned without throwing, and before
            // trackInstallURL, which returns at once without a session.
            isSessionStarted = true;		
            trackInstallURL(MobiGoogleAnalyticTracker.getReferrerString());
	        Log.d("PixAPI", "Session started");		    
		} catch (Exception e) {
		    Log.d("PixAPI", "StartSessionPixapi error" + e.toString());
		}
	}
	
	public static void trackLoginEvent() {
	    try {
	        PixAPI.trackEvent("login"); //Tag login event
	    } catch (Exception e) {
	        Log.d("PixAPI", "login error");
        }   	
	}
	
	public static void trackSession() {
		try {
			Log.d("PixAPI", "trackSession");
            PixAPI.trackSession();
        } catch (Exception e) {
            Log.d("PixAPI", "trackSession error");
        }
	}
		
	public static void onStart() {
	    if (!isSessionStarted) 
	       return;
	}

	public static void onStop() {
	    if (!isSessionStarted) 
	       return;
	}

	public static void onPause() {
        if (isSessionStarted) { 
        	try { 
        		// The command handler is removed before the library pauses, and onResume does not
        		// reinstall it, so startCommandCapture must run again to receive commands.
        		stopCommandCapture();
        		PixAPI.onPause();
            } catch (Exception e) {
                Log.d("PixAPI", "onPause error");    	
            }
        }
	}

	public static void onResume() {
        if (isSessionStarted) { 
        	try { 
        		PixAPI.onResume();
          	} catch (Exception e) {
                Log.d("PixAPI", "onResume error");      	
            }
        }
	}
	
	public static void updateRegDate(double regDate, String country, String language, int level, String appVersion) {
	    if (!isSessionStarted) 
	       return;
        // A zero date skips both the properties and trackSession.
        if (regDate != 0) {
		    try {
		        JSONObject properties = new JSONObject();
				// The cast applies before the multiply, so fractions of a second are dropped: 12.7
				// becomes 12, then 12000 ms.
				Date regDateTimestamp = new Date( (long) regDate * 1000L);		
		        properties.put("$installTimestamp", regDateTimestamp);
		        String adRef = MobiGoogleAnalyticTracker.getReferrerString(); 
	            if (adRef.length() != 0)
				    properties.put("$adRef", adRef);
	            properties.put("$level", level);
	            properties.put("$country", country);
	    	    properties.put("$language", language);
         	    properties.put("$version", appVersion);
		        PixAPI.attachProperties(properties);
		        Log.i("PixAPI", "Properties attached:" + properties);
		    } catch (Exception e) {
                    Log.w("PixAPI", "attachProperties error");    	
            }  
		    // Runs even when attaching the properties failed.
		    trackSession();
        }	
	}

    public static void trackPurchaseComplete(String orderId, String psUserSpentCurrencyCode, float psUserSpentCurrencyAmmount, String purchaseId, double purchaseTime, String appCurrencyCode, int appCurrencyAmount) {
        if (!isSessionStarted) 
            return;
        String accountIdRoot = "";
        // The name of the first Google account is the user key; with no account or a failing
        // lookup, accountIdRoot keeps its default.
        try {
            Activity activity = BaseIntegration.getActivity();
            AccountManager am = AccountManager.get(activity);
            if (am != null) { 
	    	    Account[] googleAccounts = am.getAccountsByType("com.google");  
            	if (googleAccounts.length > 0)
            		accountIdRoot = googleAccounts[0].name;  
            }
        } catch (Exception e) {
        }
        try {
            JSONObject payment = new JSONObject();
	        JSONObject params = new JSONObject();
	        // Only the hash of the account name is sent.
	        payment.put("psUserId", accountIdRoot.hashCode());
	        payment.put("psUserSpentCurrencyCode", psUserSpentCurrencyCode);
	        payment.put("psUserSpentCurrencyAmount", psUserSpentCurrencyAmmount);
	        // The caller's purchaseId is sent as "orderId" and its orderId as "transactionId".
	        payment.put("orderId", purchaseId);
	        payment.put("transactionId", orderId);
	        payment.put("appCurrencyCode", appCurrencyCode);
	        payment.put("appCurrencyAmount", appCurrencyAmount);
        	// Amazon is checked first, so it wins if both market flags are set; any other build
        	// reports Google checkout.
        	if(IntegrationConfig.IS_AMAZON_MARKET){
	        	payment.put("processor", "amazon");
	        }else if(IntegrationConfig.IS_TSTORE_MARKET){
	        	payment.put("processor", "t_store");
	        }   
	        else {
	        	payment.put("processor", "google_checkout");
	        }
		
		    params.put("purchaseTime", purchaseTime);
            PixAPI.trackPayment(payment, params);
        } catch (Exception e) {
            Log.d("PixAPI", "trackPurchaseComplete error. err = " + e.toString());
        }
    }
    
    
    public static void trackLevelUp(int level, int paidTotal) {
        if (!isSessionStarted) 
	    return;
        try {
		    JSONObject params = new JSONObject();
		    params.put("PaidTotal", paidTotal);
		    PixAPI.trackLevel(level, params);
		    Log.i("PixAPI", "trackLevelUp");
	    } catch (Exception e) {
            Log.d("PixAPI", "trackLevel error. err = " + e.toString());
        }
	}		
		    
		    
		

	public static void LogPixAPICustomEvent(final String event, final String paramsJsonString, boolean gameState) {
        if (!isSessionStarted) 
	    return;
		try {
		    // A non-empty string is parsed as JSON, and malformed text throws JSONException, which
		    // is logged while nothing is sent. gameState selects trackGameState instead of
		    // trackEvent, and plain events always carry the value 1.0.
		    if (paramsJsonString != null && paramsJsonString.length() > 0) {
		    	if (!gameState) {
					//log event
		            PixAPI.trackEvent(event, 1.0f, new JSONObject(paramsJsonString)); 
		            Log.i("PixAPI", "Custom event '" + event + "' tracked with params: " + paramsJsonString);
		    	} else {
					//track game state event
            		PixAPI.trackGameState(event, new JSONObject(paramsJsonString));				
		            Log.i("PixAPI", "Game state '" + event + "' tracked with params: " + paramsJsonString);
		    	}
		    } else {
		    	if (!gameState) {  
            	    PixAPI.trackEvent(event, 1.0f); // LOG event with out parameters
            	    Log.i("PixAPI", "Custom event '" + event + "' tracked with empty params");
		    	} else {
		    		PixAPI.trackGameState(event, null);
            	    Log.i("PixAPI", "Game state '" + event + "' tracked with empty params");
		    	}
            }
		} catch (Exception e) {
		    Log.w("PixAPI", "LogPixAPICustomEvent error", e);	
		}
	    }
		
	    /**
	     * Shared by the Begin, Add and End calls, so only one event can be under construction at a
	     * time.
	     */
	    private static JSONObject jsonObject = new JSONObject();
	    private static String eventName = "";
	    public static void LogPixAPIEventBegin(String eventNm) {
            if (!isSessionStarted) 
	       return;
	        // A fresh object drops parameters left over from the previous event.
	        jsonObject = new JSONObject();
	        eventName = eventNm;
	    }
	
	    public static void LogPixAPIEventAddIntParam(String key, int value) {
            if (!isSessionStarted) 
	       return;
	        try {
	        	jsonObject.put(key, value);
	        } catch (Exception e) {
		    
		}
	    }
    
	    public static void LogPixAPIEventAddStringParam(String key, String value) {
            if (!isSessionStarted) 
	       return;
	        try {
	        	jsonObject.put(key, value);
	        } catch (Exception e) {
	    }
	} 
    
	    public static void LogPixAPIEventEnd() {
	    if (!isSessionStarted) 
	       return;
	        try {
	            // The object is not reset here, so a second End without Begin sends the same name
	            // and parameters again.
	            PixAPI.trackEvent(eventName, 1.0f, jsonObject); 
	            Log.i("PixAPI", "Custom event '" + eventName + "' tracked with params: " + jsonObject);
            } catch (Exception e) {
		        Log.d("PixAPI", "LogPixAPIEventEnd error");    	
            }
	    }
	    
	    public static void trackInstallURL(String url) {
            if (!isSessionStarted) 
	       return;
	        try {
                // An empty URL is skipped without calling the library.
                if (url.length() != 0) {
            		PixAPI.trackInstallURL(url);
            		Log.i("PixAPI", "Track install URL: '" + url);
            	}
	        } catch (Exception e) {
                    Log.d("PixAPI", "trackInstallURL error");
            }       	 
	    }
    
	    /** flush and upload all events 
	     */
	    public static void flush() {
	        if (!isSessionStarted) 
	           return;
	        try {
	            PixAPI.getInstance().flushAndUploadAllEvents();
	        } catch (Exception e) {
                Log.d("PixAPI", "flush error");
            }
	    }
    
	    public static void pullCommands() { 	
            if (!isSessionStarted) 
	       return;
	    	try {
	    		PixAPI.getInstance();
	    		PixAPI.pullCommands();
		    } catch (Exception e) { 
		        Log.d("PixAPI", "pull commands");
		    }	  
	    }
    
	    private static Handler pixapiCommandHandler = null;

	    public static native void executeCommand(String commandId, String paramsJson) throws Throwable; 
    
	    public static void setCommandHandler(Handler h) {
	        if (!isSessionStarted) 
	           return;
	        // Kept only while a session is started; startCommandCapture hands this stored handler
	        // to the library, null if none was set.
	        pixapiCommandHandler = h;
	    }
    
	    public static void startCommandCapture() {
	        if (!isSessionStarted) 
	           return;
	        Log.d("PixAPI", "command capture resumed");
            PixAPI.setCommandHandler(pixapiCommandHandler);
    	}
    
	    public static void stopCommandCapture() {
            if (!isSessionStarted) 
	           return;
	        PixAPI.setCommandHandler(null);
	        Log.d("PixAPI", "command capture paused");
	    }
    
	    public static void track(String paramsJson) {
            if (!isSessionStarted) 
	           return;
	        try {
	            JSONObject json = new JSONObject(paramsJson);
	            Log.i("PixAPI", "track json: : " + paramsJson);
                PixAPI.getInstance().track(json);
	        } catch (JSONException error) {
                Log.e("PixAPI", "track failed", error);
	        }
	    }
}
