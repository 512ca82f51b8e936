package org.brisarex.activities;

import com.feelingk.iap.IAPActivity;

/**
* @brief A simple wrapper for IAPActivity
*
*/
public class TStoreActivity extends IAPActivity {
	
	public void makePayment(String pid, String desc) {
		
		popPurchaseDlg(pid, desc, null, null);
	}
}
