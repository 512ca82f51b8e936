/*
 * Activity that runs one purchase through the LGU IAP library: onCreate reads the "ProdID" extra,
 * builds the library setting with the client listener and initializes the library, then onStart
 * opens the purchase dialog. The listener sets the activity result: 2 after a completed purchase,
 * 1 when the dialog is cancelled and 0 on error. 0 is also set first as the default. The query
 * callbacks only log.
 */
package com.zalvera.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public class LGUBillingActivityImpl extends LguIAPLib {
	private final static String LGU_LOG_TAG = "LGULib";
	private final static String APP_ID = "YOUR_LGU_APP_ID";

	private IAPLibSetting setting = null; 
	private String mPID = null;
	private String mTestBpIP = null;
	private String mTestBpPort = "0";
	private String mTestBpUri = null;
	private String mTestBpData = null;
	private boolean serverType = true; // false — 테스트서버 / true — 상용서버
	private Boolean WaitforClick = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent eventData = getIntent();
		mPID = eventData.getStringExtra("ProdID");
		
		// mClientListener is a field initializer, so it already exists here; the test host and
		// port stay null and "0", and serverType true selects the commercial server.
		setting = new IAPLibSetting(this, APP_ID, mTestBpIP, mTestBpPort, serverType, mClientListener);

		LguIAPLibInit(setting);
		Log.i("LguBill", "START " + ((serverType == false)?"Develop : ":"Comertial : ") + "5000" );
		
		// Default result, so a finish that comes before any other setResult reports 0.
		setResult(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reuses the setting built in onCreate, passing null for the test URI and data.
		lguIABpopPurchaseDlg(this, APP_ID, mPID, mTestBpUri, mTestBpData, setting);
	}
	
	private OnClientListener mClientListener = new OnClientListener() {
        @Override
        public boolean lguIABonItemQueryComplete() {
            Log.i("LguBill", "onItemQueryComplete!!");
            
            return true;
        }

        @Override
        public void lguIABonItemPurchaseComplete() {
        	Log.i("LguBill", "onItemPurchaseComplete!!");
			// Does not finish; the activity stays open until a later callback, such as the dialog
			// click, closes it with this 2 still set.
			setResult(2);
        }

        @Override
        public void lguIABonError(int resultCode, int status) {
            Log.i("LguBill", "onError!!");
            
            String message = String.format("onError ResultCode=%d Status=%d", resultCode, status);
			Log.i("LguBill", message);
            
            setResult(0);
            finish();
        }

        @Override
        public void lguIABonWholeQuery(List<ProductItemInfo> productList) {
            Log.i("LguBill", "onWholeQuery!!");
        	
            String strOut = "value : ";

			for (ProductItemInfo productItem : productList) {
				strOut += productItem.getPid() + " : " + productItem.getProductName() + "\n";
			}
			
			Log.i("LguBill", strOut);
            
        }
        
        @Override
        public void lguIABonItemUseQuery(UseItemInfo useItem) {
            Log.i("LguBill", "onItemUseQuery!!");
            
            String strOut = "value : ";

			strOut += "ID :" + useItem.getPid() + "\n";
			strOut += "NAME: " + useItem.getProductName() + "\n";
			strOut += "COUNT: " + useItem.getCnt();
			
			Log.i("LguBill", strOut);
        }
        
        @Override	
        public void lguIABonItemAuthInfo(ProductItemInfo productItem) {
            Log.i("LguBill", "onItemAuthInfo!!");
            
            String strOut = "[endDate]\n";

			// The end date is sliced as characters 0-3, 4-5 and 6-7, so it must be at least eight
			// characters long or substring throws.
			strOut += "year : " + productItem.getEndDate().substring(0, 4) + "\n";
			strOut += "month : " + productItem.getEndDate().substring(4, 6) + "\n";
			strOut += "day : " + productItem.getEndDate().substring(6, 8);
			
			Log.i("LguBill", strOut);
        }

        @Override
        public void lguIABonDlgPurchaseCancel() {
        	Log.i("LguBill", "onDlgPurchaseCancel!!");
        	setResult(1);
        	finish();
        }
        
        @Override
        public void lguIABonDlgClick() {
        	Log.i("LguBill", "onDlgClick!!");
        	// Finishes without setting a result, so the caller sees the last one set: 2 after a
        	// purchase, otherwise the 0 from onCreate.
        	finish();
        }
	};
}
