package com.feelingk.iap;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the T store's in-app purchase screen. The T store is not here: its purchase
 * dialog shows the item and its price, and takes no payment.
 */
public class IAPActivity extends Activity {
    public void popPurchaseDlg(String tx_id, String price, String paymsg, String orderno) {
        new AlertDialog.Builder(this)
                .setTitle(tx_id)
                .setMessage(price + (paymsg != null ? "\n" + paymsg : ""))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
