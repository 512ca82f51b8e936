package com.skt.gamecenter.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 샤라푀의 키값들 및 접근을 관리하는 매니저.
 */

public class SharedPreferencesManager {

	public static SharedPreferencesManager instance = null;
	
	// shared preference name
	static final String sharedPreferencesName = "sp_GameCenter";
	
	// loginToken
	final String sharedPreferencesState_LoginToken = "sp_LoginToken";
	
	// autoLogin
	final String sharedPreferencesState_AutoLogin = "sp_AutoLogin";
	
	// ID
	final String sharedPreferencesState_GameCenter_ID = "sp_GameCenter_ID";
	
	// PW
	final String sharedPreferencesState_GameCenter_PW = "sp_GameCenter_PW";
	
	// 닉네임
	final String sharedPreferenceState_GameCenter_NickName = "sp_GameCenter_nick_name";
	
	// NateOn_token_secret
	public final String SETUP_NATEON_TOKEN_SECRET = "sp_NateOn_token_secret";
	
	// NateOn_token
	public final String SETUP_NATEON_TOKEN = "sp_NateOn_token";
	
	// NateOn_friend_list
	public final String SETUP_NATEON_FRIEND_LIST = "sp_NateOn_friend_list";
	
	//T store Auth Key
	public final String T_STORE_AUTH_KEY = "t_Store_Auth_Key";
	
	// first game setting
	final String sharedPreferencesState_FirstGameSet = "sp_FirstGameSet";
	
	// game ID
	final String sharedPreferencesState_GameID = "sp_GameId";
	
	//game Name
	final String sharedPreferencesState_GameName = "sp_GameName";
		
	//game Aid
	final String sharedPreferencesState_GameAid = "sp_GameAid";
	
	//Leaderboard ID
	final String sharedPreferencesState_LeaderboardID = "sp_LeaderboardId";

	private SharedPreferences sPrefs = null;
	private SharedPreferences.Editor editor = null;

	public static SharedPreferencesManager getInstance(Context c) {
		if (instance == null) {
			SharedPreferences sp = c.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
			instance = new SharedPreferencesManager(sp);
		}
		return instance;
	}
	
	public SharedPreferencesManager(SharedPreferences sp) {
		sPrefs = sp;
	}

	public String getLoginToken() {
		String data = sPrefs.getString(sharedPreferencesState_LoginToken, "");
		return data;
	}

	public void putLoginToken(String token) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_LoginToken,token);
		editor.commit();
	}

	public boolean getAutoLogin() {
		boolean data = sPrefs.getBoolean(sharedPreferencesState_AutoLogin, false);
		return data;
	}
	
	public void putAutoLogin(boolean blnAutoLogin) {
		editor = sPrefs.edit();
		editor.putBoolean(sharedPreferencesState_AutoLogin, blnAutoLogin);
		editor.commit();
	}
	
	public String getLoginEmail() {
		String data = sPrefs.getString(sharedPreferencesState_GameCenter_ID, "");
		return data;
	}

	public void putLoginEmail(String loginEmail) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_GameCenter_ID,loginEmail);
		editor.commit();
	}

	public String getLoginPassword() {
		String data = sPrefs.getString(sharedPreferencesState_GameCenter_PW, "");
		return data;
	}

	public void putLoginPassword(String loginPassword) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_GameCenter_PW,loginPassword);
		editor.commit();
	}	
	
	public String getNickName() {
		String data = sPrefs.getString(sharedPreferenceState_GameCenter_NickName, "");
		return data;
	}

	public void putNickName(String nickName) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferenceState_GameCenter_NickName,nickName);
		editor.commit();
	}
	
	/**
	 * 네이트온 로그인후 토큰 시크릿 가져오기 
	 */
	public String getNateOnTokenSecret(){
		String data = sPrefs.getString(SETUP_NATEON_TOKEN_SECRET, "");
		return data;
	}
	
	/**
	 * 네이트온 로그인후 토큰 시크릿 넣기
	 * @param secretToken
	 */
	public void putNateOnTokenSecret(String secretToken){
		editor = sPrefs.edit();
		editor.putString(SETUP_NATEON_TOKEN_SECRET,secretToken);
		editor.commit();
	}

	public String getNateOnToken(){
		String data = sPrefs.getString(SETUP_NATEON_TOKEN, "");
		return data;
	}
	
	public void putNateOnToken(String token){
		editor = sPrefs.edit();
		editor.putString(SETUP_NATEON_TOKEN,token);
		editor.commit();
	}
	
	public String getNateOnFriendList(){
		String data = sPrefs.getString(SETUP_NATEON_FRIEND_LIST, "");
		return data;
	}
	
	public void putNateOnFriendList(String friendList){
		editor = sPrefs.edit();
		editor.putString(SETUP_NATEON_FRIEND_LIST,friendList);
		editor.commit();
	}
	
	public String getGameId() {
		String data = sPrefs.getString(sharedPreferencesState_GameID, "");
		return data;
	}

	public void putGameId(String gameID) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_GameID,gameID);
		editor.commit();
	}
	
	public String getGameName() {
		String data = sPrefs.getString(sharedPreferencesState_GameName, "");
		return data;
	}

	public void putGameName(String gameName) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_GameName,gameName);
		editor.commit();
	}

	
	public String getGameAid() {
		String data = sPrefs.getString(sharedPreferencesState_GameAid, "");
		return data;
	}

	public void putGameAid(String gameAid) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_GameAid,gameAid);
		editor.commit();
	}
	
	public String getLeaderboardId() {
		String data = sPrefs.getString(sharedPreferencesState_LeaderboardID, "");
		return data;
	}

	public void putLeaderboardId(String nickName) {
		editor = sPrefs.edit();
		editor.putString(sharedPreferencesState_LeaderboardID,nickName);
		editor.commit();
	}
	
	public boolean getFirstGameSet() {
		boolean data = sPrefs.getBoolean(sharedPreferencesState_FirstGameSet, false);
		return data;
	}
	
	public void putFirstGameSet(boolean firstGame) {
		editor = sPrefs.edit();
		editor.putBoolean(sharedPreferencesState_FirstGameSet, firstGame);
		editor.commit();
	}
	
	/**
	 * name param value set
	 * @param param name
	 * @param sData value
	 */
	public boolean setPref(String param, String sData) {
		editor = sPrefs.edit();
		editor.putString(param, sData);
		editor.commit();
		return true;
	}

	/**
	 * name param value return
	 * @param param name
	 */
	public String getPref(String param, String sDefault) {
		return sPrefs.getString(param, sDefault);
	}
	
	
	public void delete() {

		editor = sPrefs.edit();
		editor.remove(sharedPreferencesState_AutoLogin);
		editor.remove(sharedPreferencesState_GameCenter_ID);
		editor.remove(sharedPreferencesState_GameCenter_PW);
		
		editor.remove(sharedPreferenceState_GameCenter_NickName);
		editor.remove(SETUP_NATEON_TOKEN);
		editor.remove(SETUP_NATEON_TOKEN_SECRET);
		editor.remove(SETUP_NATEON_FRIEND_LIST);
		editor.remove(T_STORE_AUTH_KEY);
		
		editor.remove(sharedPreferencesState_GameID);
		editor.remove(sharedPreferencesState_LeaderboardID);
		
		
		editor.commit();
	}

}
