/*
 * Listens for a login-info broadcast and passes its credentials to
 * GameCenter.setLoginInfoForBroadcast for storage, but only when the broadcast's gameId extra
 * equals the game ID given when the receiver was built.
 */
package com.skt.gamecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LoginInfoReceiver extends BroadcastReceiver {
	
	private String mGCID;

	public LoginInfoReceiver( String GameId){
		Log.d("GameCenter_Game_API", "[LoginInfoReceiver.LoginInfoReceiver]");
		// Each broadcast's gameId extra is compared with this value.
		mGCID = GameId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GameCenter_Game_API", "[LoginInfoReceiver.OnReceive]");
		String filterAction = "com.skt.skaf.OA00273701.action.SEND_LOGIN_INFO";
		
		// Calling equals on the constant means a null action simply fails the test; any other
		// action is ignored.
		if ( filterAction.equals(intent.getAction()) ) {
			Log.d("GameCenter_Game_API", "Filtered Action");
			String GameId = intent.getStringExtra("gameId");
			Log.d("GameCenter_Game_API", "Received Game ID : " + GameId);
			Log.d("GameCenter_Game_API", "My Game ID : " + mGCID);
			/* Authentication */
			if ( GameId != null && GameId.equals(mGCID) ) {
				Log.d("GameCenter_Game_API", "matched game id");
				String loginId = intent.getStringExtra("loginId");
				String loginPw = intent.getStringExtra("loginPw");
				String loginToken = intent.getStringExtra("loginToken");
				String nickName = intent.getStringExtra("nickName");
				// A missing autoLogin extra counts as true.
				boolean autoLogin = intent.getBooleanExtra("autoLogin", true);
				Log.d("GameCenter_Game_API", "Saved Login Info");
				
				GameCenter.setLoginInfoForBroadcast(context, loginId, loginPw, loginToken, autoLogin, nickName);	     	
			}
		}
		
	}

}
