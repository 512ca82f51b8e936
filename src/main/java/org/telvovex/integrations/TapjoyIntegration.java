/*
 * Turns Tapjoy offer-wall points into in-game currency and reports level and energy actions. A
 * grab asks Tapjoy for the balance; getUpdatePoints stores that balance and spends all of it, and
 * the spend response hands the stored amount to native addPoints. Grabs run only after both
 * StartSession and StartSessionCPP have set their flags. StartSessionCPP tries a grab right away,
 * but StartSession does not. All callbacks go to the single instance created lazily by
 * GetInstance.
 */
package org.telvovex.integrations;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyIntegration implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier
{

	static private TapjoyIntegration _instance;
	/**
	 * Holds the balance between the spend request and its response; the field is per instance, but
	 * every callback is registered on the GetInstance singleton.
	 */
	private int _pointsToGrab = 0;

	private static Boolean _sessionStartedCPP = false;
	private static Boolean _sessionStartedJava = false;

	// call this method to set your application info and launch /////////////////////////////////
	public static void StartSession(String app_id, String secret_key) {
		try {
			TapjoyConnect.requestTapjoyConnect(BaseIntegration.getContext(), app_id, secret_key);

			// Set only if requestTapjoyConnect did not throw; failures are logged and leave the
			// flag false.
			_sessionStartedJava = true;
		} catch (Exception e) {
			Log.e("TAPJOY_OFFERWALL", "requestTapjoyConnect failed", e);
		}
	}

	public static void requestGrabTapPoints() {
		// Unless all three conditions hold, the request is dropped silently; exceptions from the
		// Tapjoy call are also swallowed.
		if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED && _sessionStartedCPP && _sessionStartedJava) {
			Log.d("TAPJOY_OFFERWALL", "grab points requested");
			try {
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(GetInstance());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every Tapjoy request in this class passes this one instance as its notifier.
	 */
	public static TapjoyIntegration GetInstance() {
		if (_instance == null) {
			_instance = new TapjoyIntegration();
		}

		return	_instance;
	}

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal){
    	if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
    		Log.d("TAPJOY_OFFERWALL", "points to grab: "+pointTotal);
    		// Example: a balance of 120 is stored here and all 120 is spent, so the spend response
    		// later credits exactly 120, even though its own pointTotal is the remaining balance.
    		_pointsToGrab = pointTotal;

			try {
				// Spend all points
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, GetInstance());
			} catch (Exception e) {
			}
    	}
    }

    @Override
    public void getUpdatePointsFailed(String error){
    	Log.d("TAPJOY_OFFERWALL", "getTapPoints error: "+error);
    }

    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
    	if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
    		Log.d("TAPJOY_OFFERWALL", "points left: "+pointTotal+", points to grab: "+_pointsToGrab);
			// Points are credited only after the spend succeeds. Resetting to 0 makes a repeated
			// response credit 0, not the amount again.
			addPoints(_pointsToGrab);
			_pointsToGrab = 0;
    	}
    }

    @Override
    public void getSpendPointsResponseFailed(String error){
    	Log.d("TAPJOY_OFFERWALL", "spendTapPoints error: "+error);
    }

	public native static void addPoints(int points);
	
	@Override
	public void earnedTapPoints(int amount) {
		if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
			Log.d("TAPJOY_OFFERWALL", "points earned: "+amount);
			// Newly earned points start a full grab, so they are credited through the same spend
			// flow.
			requestGrabTapPoints();
		}
	}

	public static void ShowOffers() {
		if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
			try {
				Log.d("TAPJOY_OFFERWALL", "Show offers request recieved");
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			} catch (Exception e) {	
				Log.e("TAPJOY_OFFERWALL", "Show offers failed", e);
			}
		}
	}

	/**
	 * Marks the native session as started and grabs at once; the grab goes through only if
	 * StartSession already succeeded.
	 */
	public static void StartSessionCPP() {
		_sessionStartedCPP = true;
		requestGrabTapPoints();
	}

	public static void GetLevel(int level) {
		if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
			try {
				Log.i("TAPJOY_OFFERWALL", "GetLevel: "+String.valueOf(level));

				// Only levels 2 to 5 report an action; any other level, including 1, is logged as
				// invalid.
				switch (level) {
				case 2:
		    		//TapJoy level 2 Event ID
		    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_LEVEL_2_ACTION_ID");
					break;
				case 3:
		    		//TapJoy level 3 Event ID
		    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_LEVEL_3_ACTION_ID");
					break;
				case 4:
		    		//TapJoy level 4 Event ID
		    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_LEVEL_4_ACTION_ID");
					break;
				case 5:
		    		//TapJoy level 5 Event ID
		    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_LEVEL_5_ACTION_ID");
					break;
				default:
					Log.e("TAPJOY_OFFERWALL", "Invalid level received: "+String.valueOf(level));
					break;
				}
			}
			catch (Exception e) {
				Log.e("TAPJOY_OFFERWALL", e.getMessage());
			}
		}
	}

	public static void SpendAllEnergy() {
		if (IntegrationConfig.TAPJOY_OFFERWALL_ENABLED) {
			try {
	    		//TapJoy energy bonus purchase Event ID
	    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ENERGY_ACTION_ID");
			}
			catch (Exception e) {
				Log.e("TAPJOY_OFFERWALL", e.getMessage());
			}
    	}
	}
}
