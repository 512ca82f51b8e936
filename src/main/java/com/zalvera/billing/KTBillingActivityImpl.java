/*
 * Activity that runs one KT in-app purchase: onCreate reads the "ProdID" extra and registers the
 * listener, then onStart calls purchase with that product ID. The listener callbacks close the
 * activity with a result code: 2 after a purchase, 1 after an API result or error I001 or I002,
 * and 0 after any other error.
 */
package com.zalvera.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

public class KTBillingActivityImpl extends KTInAppActivity {
	private final static String KT_LOG_TAG = "KT Integration";
	private final static String APP_ID = "YOUR_KT_APP_ID";
	private String mPID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent eventData = getIntent();
		// mPID stays null when the extra is absent, and it is passed to purchase as it is.
		mPID = eventData.getStringExtra("ProdID");
		Log.i("KtBill", "START" );
		init(mInAPInformationListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("KtBill", "BUY" );
		purchase(APP_ID, mPID);
	}
	
	OnInAppListener mInAPInformationListener = new OnInAppListener() {
		
		@Override
		public void OnResultPurchase(String tr_id) {
			Log.i("KtBill", "OnResultPurchase : " + tr_id);
			setResult(2);
			finish();
		}
		
		@Override
		public void OnResultAPI(String api, Response data) {
			Log.i("KtBill", "OnResultAPI : " + api);
			setResult(1);
			finish();
		}
		
		@Override
		public void OnResultOLDAPI(String code, String message) {
			Log.i("KtBill", "OnResultOLDAPI : " + code + ":" + message);
			
			setResult(1);
			finish();
		}
		
		@Override
		public void OnResultFileURL(String code, String url) {
		}
		
		@Override
		public void OnError(String errorCode, String msg) {
			Log.i("KtBill", "OnError : " + errorCode + ":" + msg);

			if(errorCode.equals("I001") || errorCode.equals("I002")) {
				setResult(1);
			} else {
				setResult(0);
			}
			finish();
		}
	};
}
