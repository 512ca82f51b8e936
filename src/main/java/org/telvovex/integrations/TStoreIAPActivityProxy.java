package org.telvovex.integrations;

import com.feelingk.iap.IAPActivity;

public class TStoreIAPActivityProxy extends IAPActivity	
{
    // Shows the purchase dialog without the last two arguments
    @Override
	public void popPurchaseDlg(String tx_id, String price, String paymsg, String orderno)
	{
		// Callers' paymsg and orderno never reach the base dialog; only tx_id and price are passed
		// on.
		super.popPurchaseDlg(tx_id,price,null,null);
	}
}
