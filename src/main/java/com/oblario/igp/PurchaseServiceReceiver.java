/*
 * Restarts the item-granting service when it receives a REBIND broadcast that names this game's
 * partner and game, passing on the item name the broadcast carries.
 */
package com.oblario.igp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PurchaseServiceReceiver extends BroadcastReceiver 
{
	private static final String TAG = "PurchaseServiceReceiver";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i(TAG, "Received intent: " + intent.getAction());
		
		// Reestablish service connection if IGP client has requested it
		if (isBroadcastReconnectionRequest(intent) && isBroadcastForThisGame(intent)) {
			// The action test runs first, so extras are read only for REBIND intents; the item
			// name is passed on as is and may be null.
			String itemName = intent.getStringExtra("com.oblario.igp.i");
			PurchaseServiceClient.startService(context, itemName);
		}
	}
	
	private boolean isBroadcastReconnectionRequest(Intent intent) {
		return "com.oblario.igp.REBIND".equals(intent.getAction());
	}
	
	private boolean isBroadcastForThisGame(Intent intent) {
		Bundle data = intent.getExtras();
		// equalsIgnoreCase returns false for a null argument, so a missing partner or game name
		// rejects the broadcast, while "ZALVERA" still matches "zalvera".
		String partnerName = data.getString("com.oblario.igp.pn");
		String gameName = data.getString("com.oblario.igp.gn");
		boolean isForThisGame = GameSettings.PARTNER_NAME.equalsIgnoreCase(partnerName)
				&& GameSettings.GAME_NAME.equalsIgnoreCase(gameName);

		if (!isForThisGame) {
			Log.d(TAG, "Ignoring rebind request, not for us [partner=" + partnerName +
					",game=" + gameName + "]");
		}
		
		return isForThisGame;
	}
}
