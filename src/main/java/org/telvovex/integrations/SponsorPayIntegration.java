/*
 * Connects the app to the SponsorPay SDK for an offer wall and currency rewards, with each action
 * doing nothing unless IntegrationConfig.SponsorPayIsEnabled is set. showOffers and refresh first
 * make sure the SDK has been started through the lazily created instance, then open the offer wall
 * or ask the currency server for new coins. The shared listener passes credited coins to native
 * code through addFreeTotems.
 */
package org.telvovex.integrations;

import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;

public class SponsorPayIntegration {
	private static String TAG  = "SponsorPayIntegration";
	
	private static SponsorPayIntegration _instance = null;
	/**
	 * The first call creates the instance and starts the SDK; later calls return the same object
	 * without starting it again.
	 */
	public static SponsorPayIntegration instance() {
		if(_instance == null)
		{
			_instance = new SponsorPayIntegration();
			_instance.start();
		}
		return _instance;
	}
	
	public static void start() {
		if (IntegrationConfig.SponsorPayIsEnabled) {
			try {
				// A RuntimeException from the SDK is logged at debug level and not rethrown.
				SponsorPay.start(IntegrationConfig.SponsorPayAppId, CommonUtilites.getUserId(), IntegrationConfig.SponsorPaySecurityToken, BaseIntegration.getActivity());
			} catch (RuntimeException e) {
				Log.d(TAG, e.getLocalizedMessage());
			}
		}
	}
	public static void showOfferWall() {
		if (IntegrationConfig.SponsorPayIsEnabled) {
			Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(BaseIntegration.getContext(), true);
			// The activity receives 5689 as the request code in its onActivityResult.
			BaseIntegration.getActivity().startActivityForResult(offerWallIntent, 5689);
		}
	}

	public void requestNewCoins() {
		if (IntegrationConfig.SponsorPayIsEnabled) {		
			SponsorPayPublisher.requestNewCoins(BaseIntegration.getContext(), requestListener);
		}
	}

	static SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {

    	@Override
    	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse) {
    		Log.d("SPCurrencyServerListener", "Request or Response Error: " + errorResponse.getErrorType());
    	}

    	@Override
    	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response) {
    		double deltaCoins = response.getDeltaOfCoins();
    		String latestTransactionId = response.getLatestTransactionId();

    		Log.d("SPCurrencyServerListener", "Response From Currency Server. Delta of Coins: " + Double.toString(deltaCoins) + ", Latest Transaction Id: " + latestTransactionId);

        	// For example, a delta of 3.0 with a real transaction id adds 3 totems, while a delta
        	// of 0 or a "NO_TRANSACTION" id adds nothing. The cast truncates fractions, so 2.7
        	// gives 2.
        	if (deltaCoins != 0 && !"NO_TRANSACTION".equals(latestTransactionId)) {
        		addFreeTotems((int)deltaCoins);
        	}
    	}
	};

	// Native Methods    
	public static native void addFreeTotems(int totems);
    
    // Static util methods
    public static void showOffers() {
    	// Called only for its side effect of starting the SDK once.
    	instance();
    	showOfferWall();
    }

    public static void refresh() {
    	instance().requestNewCoins();
    }
}
