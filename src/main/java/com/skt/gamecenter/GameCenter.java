/*
 * Static entry point that game code calls: nearly every query is forwarded to the
 * GameCenterInternal singleton, so initialize must run first. If getInstance still returns null,
 * each forwarding method fails with a NullPointerException; only setLoginInfoForBroadcast checks
 * for that case. Launch calls first check that the separate Game Center package is installed, then
 * start its launcher activity through an explicit Intent carrying game id, server and target
 * screen as extras. The class also reads saved login values from files, passes account prefill
 * data through the shared static GameCenterInternal.addCreateAccountInfo, and opens store download
 * pages.
 */
package com.skt.gamecenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.skt.gamecenter.dataset.CurrentUser;
import com.skt.gamecenter.io.FileManager;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.util.StringUtility;
import com.skt.gamecenter.util.Utility;

import java.util.HashMap;

public class GameCenter {

	/**
	 * Activity.RESULT_OK is -1, so it cannot collide with the codes 1 and 2 below.
	 */
	public static final int RESULT_OK = Activity.RESULT_OK;
	//게임 센터가 설치 되지 않은 경우.
	public static final int RESULT_GAME_CENTER_NOT_INSTALLED = 1;
	//Tstore가 설치되지 않은 경우.
	public static final int RESULT_TSTORE_NOT_INSTALLED = 2;

	//Tstore 다운로드 링크
	private static final String T_STORE_DOWNLOAD_URL = "http://m.tstore.co.kr";
	
	
	//디바이스 정보를 보내는 key값들
	public final static String DEVICE_MDN = "mdn";
	public final static String DEVICE_HARDWARE= "hardware";
	public final static String DEVICE_OS = "os";
	public final static String DEVICE_LOCALE = "locale";
	public final static String DEVICE_RESOLUTION = "screen_resolution";
	
	/**
	 * Only GAMECENTER_REAL turns debug mode off in initialize; GAMECENTER_DEV or any other integer
	 * leaves it on.
	 */
	public final static int GAMECENTER_REAL = 2;
	public final static int GAMECENTER_DEV = 1;

	public final static String INTENT_ACTION_SEND_LOGIN_INFO = "com.skt.skaf.OA00273701.action.SEND_LOGIN_INFO";
	public final static String INTENT_ACTION_START_GAME_CENTER = "com.skt.skaf.OA00273701.action.START_GAME_CENTER";
	private final static String GAME_CENTER_PACKAGE = "com.skt.skaf.OA00273701";
	private final static String GAME_CENTER_LAUNCHER_ACTIVITY_CLASS = "com.skt.skaf.OA00273701.LauncherActivity";
	private final static String GAME_CENTER_AID = "0A00271837";
	private final static String T_STORE_PACKAGE = "com.skt.skaf.A000Z00040";
	
	public final static String INTENT_DATA_LOGIN = "login";
	public final static String INTENT_DATA_LEADER_BOARD = "leaderboard";
	public final static String INTENT_NAME_NICK_NAME = "nickName";
	final public static String INTENT_NAME_LOGIN_ID = "loginId";
	final public static String INTENT_NAME_LOGIN_PW = "loginPw";
	final public static String INTENT_NAME_LOGIN_TOKEN = "loginToken";
	final public static String INTENT_NAME_AUTO_LOGIN = "autoLogin";
	public final static String INTENT_NAME_WANT_ACTIVITY = "startActivity";
	public final static String INTENT_NAME_GAME_ID = "gameId";
	public final static String INTENT_NAME_SERVER_ID = "serverId";
	public final static String INTENT_NAME_GAME_NAME = "gameName";
	
	/**
	 * The global debug flag is set before the internal singleton is built, so the flag already
	 * matches the chosen server when GameCenterInternal.initialize runs.
	 */
	public static void initialize(Context context, String gameID,int gcServer){
		
		if(gcServer == GAMECENTER_REAL){
			ConfigData.DEBUG_MODE = false; 
		}
		else{
			ConfigData.DEBUG_MODE = true; 
		}
		
		GameCenterInternal.initialize(context, gameID, gcServer);
	}
	
	public static boolean isNetworkConnected(){
		
		return GameCenterInternal.getInstance().isServerReachable();
		
	}
	
	public static CurrentUser getCurrentUser(){
		return GameCenterInternal.getInstance().getCurrentUser();
	}
	
	public static boolean isUserLogin(){
		return GameCenterInternal.getInstance().isUserLogin();
	}
	
	public static boolean isAutoLogin(){
		return GameCenterInternal.getInstance().isAutoLogin();
	}
	public static String getAutoLoginId(){
		return GameCenterInternal.getInstance().getAutoLoginId();
	}
	public static String getAutoLoginPwd(){
		return GameCenterInternal.getInstance().getAutoLoginPwd();
	}
	public static String getNickName(){
		return GameCenterInternal.getInstance().getNickName();
	}
	
	//빠른로그인 체크 auto&idpw 값 유무 
	public static boolean isLoginNeed(){
		if(!isAutoLogin() || StringUtility.isEmpty(getAutoLoginId()) || StringUtility.isEmpty(getAutoLoginPwd()) 
				|| StringUtility.isEmpty(GameCenterInternal.getInstance().getLoginToken()) ){
			return true;
		}
		return false;
	}
	
	public static void invokeTstore(String aid){
		GameCenterInternal.invokeTstoreShop(aid);  
	}
	
	/**
	 * Clearing the shared prefill array means the started activity sees no id, password or
	 * nickname left over from an earlier openActivityInfo call.
	 */
	public static void openActivity(Activity activity,Context context,Class runClass){
		//일반방식 로그인시 id,pw리모버
		if(GameCenterInternal.addCreateAccountInfo != null){
			GameCenterInternal.addCreateAccountInfo = null;
		}
		activity.startActivity(new Intent(context, runClass));
	}
	
	public static void openActivityInfo(Activity activity,Context context,Class runClass, String setId, String setPW, String setNickName)
			{
		// Slot 0 holds the id, 1 the password and 2 the nickname; each is trimmed, so " kim "
		// becomes "kim", and null becomes "". The array is replaced on every call, not merged.
		GameCenterInternal.addCreateAccountInfo = new String[3];
		if(setId != null){
			GameCenterInternal.addCreateAccountInfo[0] = setId.trim();
		}else{
			GameCenterInternal.addCreateAccountInfo[0] = "";
		}
		
		if(setPW != null){
			GameCenterInternal.addCreateAccountInfo[1] = setPW.trim();
		}else{
			GameCenterInternal.addCreateAccountInfo[1] = "";
		}
		
		if(setNickName != null){
			GameCenterInternal.addCreateAccountInfo[2] = setNickName.trim();
		}else{
			GameCenterInternal.addCreateAccountInfo[2] = "";
		}
		
		activity.startActivity(new Intent(context, runClass));
	}
	
	//값저장 아이디 
	public static String getLoginFileInfoID() {
		String ID = "";
		try {
			ID = FileManager.readTextFile("tsgcA");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ID;
	}
	//값저장 패스워드
	public static String getLoginFileInfoPW() {
		String PW = "";
		try {
			PW = FileManager.readTextFile("tsgcB");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PW;
	}
	
	//값저장 닉네임 확인
	public static String getLoginFileInfoNick() {
		String Nick = "";
		try {
			Nick = FileManager.readTextFile("tsgcC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Nick;
	}
	
	public static HashMap<String, Object> getDeviceInfo(){
    	return GameCenterInternal.getInstance().getDeviceInfo();
	}
	
	public static boolean getUSIMStateCheck(){
		return GameCenterInternal.getInstance().getUSIMStateCheck();
	}
	
	public static String getGameId(){
		return GameCenterInternal.getInstance().getGameId();
	}
	
	public static Context getContext(){
		return GameCenterInternal.getInstance().getContext();
	}
		
	// 게임 센터가 설치되어 있으면 게임 센터의 로그인 화면을 실행한다.
	public static int invokeGameCenterLogin(Activity activity, String gameId, int gcServer, String gameName) {
		Log.d(ConfigData.TAG_API_SUB, "[GameCenter.invokeGameCenterLogin]" + " gameID=" + gameId + ", gcServer=" + gcServer + ", gameName=" + gameName);

		int nResult = checkInstalledGameCenterPackage();
		if (nResult == RESULT_OK) {
			Intent intent = new Intent(INTENT_ACTION_START_GAME_CENTER);
			intent.setComponent(new ComponentName(GAME_CENTER_PACKAGE,
			GAME_CENTER_LAUNCHER_ACTIVITY_CLASS));
			intent.putExtra(INTENT_NAME_GAME_ID, gameId);
			intent.putExtra(INTENT_NAME_SERVER_ID, gcServer);
			intent.putExtra(INTENT_NAME_WANT_ACTIVITY, INTENT_DATA_LOGIN);
			intent.putExtra(INTENT_NAME_GAME_NAME, gameName);
			activity.startActivity(intent);
		}
		return nResult;
	}
	//리더보드 전용.
	public static int invokeGameCenterLeaderBoard(Activity activity, String gameId, int gcServer, String gameName) {
		Log.d(ConfigData.TAG_API_SUB, "[GameCenter.invokeGameCenterLeaderBoard]" + " gameID=" + gameId + ", gcServer=" + gcServer + ", gameName=" + gameName);

		int nResult = checkInstalledGameCenterPackage();
		if (nResult == RESULT_OK) {
			Intent intent = new Intent(INTENT_ACTION_START_GAME_CENTER);
			intent.setComponent(new ComponentName(GAME_CENTER_PACKAGE,
			GAME_CENTER_LAUNCHER_ACTIVITY_CLASS));
			intent.putExtra(INTENT_NAME_GAME_ID, gameId);
			intent.putExtra(INTENT_NAME_SERVER_ID, gcServer);
			intent.putExtra(INTENT_NAME_WANT_ACTIVITY, INTENT_DATA_LEADER_BOARD);
			
			intent.putExtra(INTENT_NAME_LOGIN_ID,  getAutoLoginId());
			intent.putExtra(INTENT_NAME_LOGIN_PW,  getAutoLoginPwd());
			intent.putExtra(INTENT_NAME_GAME_NAME, gameName);
			activity.startActivity(intent);
		}
		return nResult;
	}
	
	  public static void setLoginInfoForBroadcast(Context context, String loginId, String loginPw, String loginToken, boolean autoLogin, String nickName )
	  {
	    // This path initializes with an empty game id and GAMECENTER_DEV, which also switches
	    // ConfigData.DEBUG_MODE on.
	    if (GameCenterInternal.getInstance() == null) {
	      // Before initialize there is no instance to take a context from: the receiver's is used.
	      GameCenter.initialize(context, "" , GAMECENTER_DEV );
	    }
	    GameCenterInternal.getInstance().setLoginInfoForBroadcast(loginId, loginPw , loginToken, autoLogin, nickName);
	    
	    
	  }
	  
	  
	  //tstore가 설치 되지 않은 경우 확인하는 함수.	  
	  public static int checkInstalledTstore(){
			Log.d(ConfigData.TAG_API_SUB, "[GameCenter.checkInstalledTstore]");

			int nResult = RESULT_OK;
			boolean installed = GameCenterInternal.isApplicationByPackageName(T_STORE_PACKAGE);
			
			if (!installed) {
				nResult = RESULT_TSTORE_NOT_INSTALLED;
			} else{
				nResult = RESULT_OK;
			}
			
			return nResult;		  
	  }
	  
	  
	  
	  // 게임 엔진에서 게임 센터가 설치되었는지 체크한다. 이 함수를 호출해서 설치 여부를
	  // 받은다음. 설치 되어 있지 않은 경우
	  // invokeGameCenterDownload함수를 통해서 다운받게 해주도록 유도한다.
	  public static int checkInstalledGameCenterPackage(){
		Log.d(ConfigData.TAG_API_SUB, "[GameCenter.checkInstalledGameCenterPackage]");

		int nResult = RESULT_OK;
		boolean installed = GameCenterInternal.isApplicationByPackageName(GAME_CENTER_PACKAGE);
		if (!installed) {
			nResult = RESULT_GAME_CENTER_NOT_INSTALLED;
		} else{
			nResult = RESULT_OK;
		}
		return nResult;
	  }
	  
	  /**
	   * Hands the store's mobile web address to whatever app handles ACTION_VIEW, normally a
	   * browser; unlike the launch methods, there is no install check here.
	   */
	  public static void invokeTstoreDownload (Activity activity) {
			Log.d(ConfigData.TAG_API_SUB, "[GameCenter.invokeTstoreDownload]");

		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    Uri uri = Uri.parse(T_STORE_DOWNLOAD_URL);
		    intent.setData(uri);
		    activity.startActivity(intent);
		}
	  
	  
	  /**
	   * Uses the context stored by initialize, not one passed in by the caller, so it depends on
	   * the singleton already existing.
	   */
	  public static void invokeGameCenterDownload() {
		 Log.d(ConfigData.TAG_API_SUB, "[invokeGameCenterDownload]");
		 Utility.startTstoreDownloader(GameCenter.getContext());
	  }

}
