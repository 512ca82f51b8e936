/*
 * Logs in to and out of the presence service through a PresenceLogin stored on the
 * GameCenterInternal singleton, which each path replaces, reads or clears. presenceLogin and
 * presenceLogout do their work on a new thread and report to the receiver kept in mReceiver,
 * passing 37 as the first onResponseData argument for login and 38 for logout. apiReLogin runs on
 * the caller's thread and only sets a new token when one comes back. A password under 21
 * characters is hashed with SHA256Util before it is sent, and a longer one is sent unchanged.
 */
package com.skt.gamecenter.common;

import android.content.Context;

import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.db.SharedPreferencesManager;
import com.skt.gamecenter.io.FileManager;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.SHA256Util;
import com.skt.gamecenter.util.StringUtility;
import com.skt.gamecenter.util.Utility;
import com.tgcp.presence.PresenceLogin;

public class LoginDao {

	private Context mContext;	
	private ClientReceiver mReceiver;
	/**
	 * Public, and assigned by apiReLogin from SharedPreferencesManager.getInstance(getContext()).
	 */
	public SharedPreferencesManager pref;
	private FileManager mFileManager = null;
	
	private String reMDN = "";
	private String reGCID = null;
	private String rePwd  = null;
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * 재 로그인
	 */
	public void apiReLogin()  {
		pref = SharedPreferencesManager.getInstance(getContext());
		// The presence URL is rebuilt from the current server setting on every re-login.
		String presenceUrl = Utility.makeServerURL(GameCenterInternal.getInstance().getServer(), "PRESENCE");
		
		rePwd = pref.getLoginPassword();
		reGCID = pref.getGameId();
		
		// 21자 미만이면 평문 비밀번호로 보고 해시한다
		String userPwSHA = rePwd;
		// For example, a 20-character stored value is hashed, while one of 21 characters is sent
		// as stored.
		if(rePwd.length() < 21) {
			userPwSHA = SHA256Util.hash(rePwd);
		}
					
		Log.d("GameCenter_Game_API", "[LoginDao.reLogin] userId="+pref.getLoginEmail() + ", reGCID=" +reGCID + ", reMDN=" + reMDN);
		
		boolean loginResult = false;		
		try {
			// A new PresenceLogin replaces any earlier one on the singleton, so getToken below
			// reads this attempt's state.
			GameCenterInternal.getInstance().presence = new PresenceLogin();			
			loginResult = GameCenterInternal.getInstance().presence.login(presenceUrl, pref.getLoginEmail(), userPwSHA, reGCID, reMDN);
			Log.d("GameCenter_Game_API", "[LoginDao.apiReLogin] loginResult="+loginResult);
		} catch (Exception e) {
			Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] Exception = " + e);
		} 
		
		// This runs outside the try, so it runs even when login threw, and the token is used
		// whenever it is non-empty, whatever loginResult was.
		String loginToken = GameCenterInternal.getInstance().presence.getToken();
		
		if(!StringUtility.isEmpty(loginToken) && GameCenterInternal.getInstance() != null) {
			GameCenterInternal.getInstance().setReLoginUser(loginToken);
			Log.d("GameCenter_Game_API", "[LoginDao.reLogin] 재 로그인 이후의 loginToken 설정");			
		}
	}	
	
	// 로그인
	public void presenceLogin(ClientReceiver receiver, String userId, String userPw, String GCID, String MDN, boolean autoLogin) {		
		Log.i("GameCenter_Game_API", "[LoginDao.PresenceLogin] userId="+userId + ", GCID="+GCID + ", MDN=" + MDN + ", autoLogin="+autoLogin);
		// Kept in a field so the background thread can report to it, and a second call on the same
		// LoginDao would replace it.
		mReceiver = receiver;

		// The network calls run on a thread of their own, never on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The server and URL are read when the thread runs, not when presenceLogin is
				// called.
				final int gcServer = GameCenterInternal.getInstance().getServer();
				final String presenceUrl = Utility.makeServerURL(gcServer, "PRESENCE");
									
				Log.d("GameCenter_Game_API", "[LoginDao.PresenceLogin] " + gcServer + ", URL="+presenceUrl);
				

				// 21자 미만이면 평문 비밀번호로 보고 SHA-256 해시한다
				String userPwSHA = userPw;
				// A 20-character password is hashed, and one of 21 or more is sent unchanged,
				// which is the case the else branch logs as auto-login.
				if(userPw.length() < 21)
				{
					userPwSHA = SHA256Util.hash(userPw);
					Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] userPwSHA created");
				} else {
					Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] AutoLogin userPwSHA");					
				}
							
				boolean loginResult = false;
				
				try {
					GameCenterInternal.getInstance().presence = new PresenceLogin();			
					loginResult = GameCenterInternal.getInstance().presence.login(presenceUrl, userId, userPwSHA, GCID, MDN);
					
					Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] loginResult="+loginResult);
					String errcode;
					String errmsg;
					
					if(loginResult)
					{
						String nickName = GameCenterInternal.getInstance().presence.getNickName();
						String loginToken = GameCenterInternal.getInstance().presence.getToken();
						String gameName = GameCenterInternal.getInstance().presence.getGameName();

						// AutoLogin 처리
						if(mFileManager == null) {
							mFileManager = new FileManager(); 
						}
						// These are saved before the nickname and token are checked, so the three
						// values are written even when the login is then answered with 4004.
						mFileManager.saveLoginInfo("tsgcA", userId, 0);
						mFileManager.saveLoginInfo("tsgcB", userPwSHA, 0);
						mFileManager.saveLoginInfo("tsgcC", nickName, 0);
						// Dropped after use, so the next successful login creates a fresh
						// FileManager.
						mFileManager = null;
					
						
						String gameAid = GameCenterInternal.getInstance().presence.getGameAid();

						Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] nickName="+nickName + ", gameName="+gameName + ", gameAid="+gameAid);
						
						// Success needs both a nickname and a token, so a true loginResult missing
						// either one is reported as 4004.
						if(!StringUtility.isEmpty(nickName) && !StringUtility.isEmpty(loginToken))
						{
							//로그인 완료
							if(GameCenterInternal.getInstance() == null){
								errcode = "2003";	errmsg = "Internal System Error.";
								mReceiver.onResponseData(37, errcode, errmsg, null);
							}else {
								// On success the receiver is handed to GameCenterInternal and
								// setLoginUser is called, and this method itself sends nothing to
								// mReceiver on that path.
								GameCenterInternal.getInstance().setObjectData(mReceiver);						
								GameCenterInternal.getInstance().setLoginUser(userId, userPwSHA, nickName, autoLogin, loginToken, GCID, gameName, gameAid);
							}						
						}else {
							mReceiver.onResponseData(37, "4004", "Login Failed.", null);
						}
					}else
					{
						// 로그인 실패 처리
						int errCode = GameCenterInternal.getInstance().presence.getErrCode();
						String errMsg = GameCenterInternal.getInstance().presence.getErrMsg();
						Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] presence.getErrCode()=" + errCode + ", presence.getErrMsg()=" + errMsg);

						// Only error code 401 maps to 4004, and any other code, 0 included, is
						// reported as 4003.
						if(errCode == 401) {
							errcode = "4004";	errmsg = "Login Failed.";
							mReceiver.onResponseData(37, errcode, errmsg, null);
						} else {
							errcode = "4003";	errmsg = "Network Error."; //네트워크 연결 실패
							mReceiver.onResponseData(37, errcode, errmsg, null);
						}											
					}
				} catch (Exception e) {
					Log.d("GameCenter_Game_API", "[LoginDao.presenceLogin] Exception = " + e);
					// Any exception in the block, including one from FileManager or setLoginUser,
					// ends in 9999.
					mReceiver.onResponseData(37, "9999", "UNKNOWN ERROR", null);
				} 
			}
		}).start();
	}
	
	// 로그아웃
	public void presenceLogout(ClientReceiver receiver, final String otherLogin) {
		Log.i("GameCenter_Game_API", "[LoginDao.PresenceLogout]");
		// Stored for the background thread, just as presenceLogin does.
		mReceiver = receiver;

		// The network calls run on a thread of their own, never on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loggedOut = true;
				// With otherLogin "Y", presence.logout() is skipped and only the local user is
				// cleared. A null otherLogin throws on equals and ends in 9999.
				try {
					// 다른 단말기 로그인에 의한 현재 사용자 로그아웃 처리
					if(otherLogin.equals("Y"))
					{
						// 화면 전환 및 Account 진행을 중단한다.
						GameCenterInternal.getInstance().currentUserLogout(otherLogin);
						mReceiver.onResponseData(38, "0000", "logout success", null);
					}
					else // 로그아웃 버튼에 의한 사용자 로그아웃 처리
					{
						// Only a true return clears the local user, while false reports 4005 and
						// leaves presence set.
						if (GameCenterInternal.getInstance().presence.logout())
						{
							GameCenterInternal.getInstance().currentUserLogout(otherLogin);
							mReceiver.onResponseData(38, "0000", "logout success", null);
						} else {
							loggedOut = false;
							mReceiver.onResponseData(38, "4005", "Logout Failed.", null);
						}
					}
				} catch (Exception e) {
					Log.d("GameCenter_Game_API", "[LoginDao.PresenceLogout] Exception=" +e);
					loggedOut = false;
					// loggedOut is false before the finally runs, so presence also survives an
					// exception.
					mReceiver.onResponseData(38, "9999", "UNKNOWN ERROR", null);
				} finally
				{
					// A logout that failed keeps the session, so it can be tried again.
					if (loggedOut) GameCenterInternal.getInstance().presence = null;
				}				
			}
		}).start();
	}
}
