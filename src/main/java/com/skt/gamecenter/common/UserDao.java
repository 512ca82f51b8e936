package com.skt.gamecenter.common;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.SHA256Util;
import com.skt.gamecenter.util.StringUtility;

import java.util.HashMap;

/**
 * 해당 패키지에 대한 이해
 * 
 * - 사용자의 계정생성, 수정, 로그인 등에 대한 DAO(data access object)
 * 
 * 
 * 해당 class의 이해
 * 
 * - 각 메소드마다 callback할 리스너를 입력받는다.
 *   ( callback 처리는 각 메소드별 동일하다.)
 */
public class UserDao {
			
	/**
	 * paramMap is static, so every UserDao instance and the static getUserInfo share it. Each
	 * method assigns a new map before filling it and passing it to httpRequest.
	 */
	private static HashMap<String, String> paramMap = null;
		
	/**
	 * 
	 * @param receiver
	 */
	public void getClause(ClientReceiver receiver) {

		Log.i("GameCenter_Game_API", "[UserDao.getClause]");
		
		// lang 추가
		String nationalCode = GameCenterInternal.getInstance().getLocale();
		paramMap = new HashMap<String, String>();
		paramMap.put("lang", nationalCode);
		// channelID always comes from GameCenter.getGameId(). createAccount also sends the
		// caller's gameId under its own key.
		paramMap.put("channelID", GameCenter.getGameId());
		
		Log.i("GameCenter_Game_API", "[UserDao.getClause] lang : " + nationalCode);
		
		// Each method passes its own request number: 7 here, 8 findPassword, 1 createAccount, 3
		// for both getUserInfo overloads, 4 setUserInfo, 9 removeAccount, 10 getNationLsit.
		GameCenterInternal.getInstance().httpRequest(receiver, 7,  paramMap);
	}
		
	/**
	 * 
	 * @param receiver
	 * @param userId
	 */
	public void findPassword(ClientReceiver receiver, String userId) {
		
		Log.i("GameCenter_Game_API", "[UserDao.findPassword] userId : " + userId);

		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("channelID", GameCenter.getGameId());
		
		GameCenterInternal.getInstance().httpRequest(receiver, 8,  paramMap);
	}
	
	/**
	 * 
	 * @param receiver
	 * @param userId
	 * @param userPw
	 * @param nickname
	 * @param nation
	 * @param sex
	 * @param birthday
	 * @param mdn
	 * @param invitationFlag
	 * @param gameId
	 */
	public void createAccount(ClientReceiver receiver,  
			String userId , 
			String userPw , 
			String nickname , 
			String nation ,
			String sex ,
			String birthday ,
			String mdn ,
			String invitationFlag,
			String gameId
			) {
		
		Log.i("GameCenter_Game_API", "[UserDao.createAccount] userId : " + userId);
		
		// 패스워드 SHA-256 해시
		String userPwSHA = SHA256Util.hash(userPw);

		if(StringUtility.isEmpty(nation)) {
			// 국가정보값이 없으면, 스마트폰의 국가값으로 설정
			nation = GameCenterInternal.getInstance().getLocale();
		}
		
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		// Only the SHA-256 hash goes into the request; the plain userPw is never put in the map.
		paramMap.put("userPw", userPwSHA);
		paramMap.put("nickname", nickname);
		paramMap.put("nation", nation);
		paramMap.put("sex", sex);
		paramMap.put("birthday", birthday);
		paramMap.put("mdn", mdn);
		paramMap.put("invitationFlag", invitationFlag);
		paramMap.put("gameId", gameId);
		paramMap.put("channelID", GameCenter.getGameId());

		GameCenterInternal.getInstance().httpRequest(receiver, 1,  paramMap);
	}
	
	/**
	 * 
	 * @param receiver
	 * @param userId
	 */
	public void getUserInfo(ClientReceiver receiver, String userId) {

		Log.i("GameCenter_Game_API", "[UserDao.getUserInfo] userId : " + userId);

		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("channelID", GameCenter.getGameId());
		
		GameCenterInternal.getInstance().httpRequest(receiver, 3,  paramMap);
	}
		
	
	/**
	 * manager 호출용 get user info
	 * @param userId
	 */
	public static void getUserInfo(String userId) {

		Log.i("GameCenter_Game_API", "[UserDao.getUserInfo.Internal] userId : " + userId);

		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("channelID", GameCenter.getGameId());
				
		// Same request number 3 as the instance overload, but sent with a null receiver.
		GameCenterInternal.getInstance().httpRequest(null, 3,  paramMap);
	}
	
	
	/**
	 * 
	 * @param receiver
	 * @param userId
	 * @param newPw
	 * @param oldPw
	 * @param nickname
	 * @param nation
	 * @param sex
	 * @param birthday
	 * @param mdn
	 * @param imageType
	 * @param imageId
	 * @param invitationFlag
	 * @param comment
	 */
	public void setUserInfo(ClientReceiver receiver,  
			String userId,
			String newPw,
			String oldPw,
			String nickname,
			String nation,
			String sex,
			String birthday,
			String mdn,
			String imageType,
			String imageId,
			String invitationFlag, 
			String comment
			) {

		Log.i("GameCenter_Game_API", "[UserDao.setUserInfo] userId : " + userId);
		
		// Both are set on GameCenterInternal.getInstance() before the map is built and the request is sent.
		GameCenterInternal.getInstance().setIsSetUserInfo(true);
		GameCenterInternal.getInstance().setObjectData(receiver);

		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		// These four keys are always put, even when null or empty. The keys below are added only
		// when their value is non-empty.
		paramMap.put("nation", nation);
		paramMap.put("sex", sex);
		paramMap.put("birthday", birthday);
		paramMap.put("invitationFlag", invitationFlag);
		
		if(!StringUtility.isEmpty(newPw)) {
			// 패스워드 SHA-256 해시
			String userPwSHA = SHA256Util.hash(newPw);

			paramMap.put("newPw", userPwSHA);
		} 
		if(!StringUtility.isEmpty(oldPw)) {
			// Hashed like newPw, to match the hash the server keeps.
			paramMap.put("oldPw", SHA256Util.hash(oldPw));
		}
		if(!StringUtility.isEmpty(nickname)) {
			paramMap.put("nickname", nickname);
		}
		if(!StringUtility.isEmpty(imageId)) {
			// imageType is sent only when imageId is non-empty, whatever imageType holds.
			paramMap.put("imageType", imageType);
			paramMap.put("imageId", imageId);
		}
		if(!StringUtility.isEmpty(mdn)) {
			paramMap.put("mdn", mdn);
		}
		
		if(!StringUtility.isEmpty(comment)){
			paramMap.put("comment", comment);
		}
		paramMap.put("channelID", GameCenter.getGameId());
		
		GameCenterInternal.getInstance().httpRequest(receiver, 4,  paramMap);
	}
	
	/**
	 * 
	 * @param receiver
	 * @param userId
	 * @param removeType
	 */
	public void removeAccount(ClientReceiver receiver, 
			String userId,
			String removeType
			) {
		Log.i("GameCenter_Game_API", "[UserDao.removeAccount] userId : " + userId);

		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("removeType", removeType);
		paramMap.put("channelID", GameCenter.getGameId());
		
		GameCenterInternal.getInstance().httpRequest(receiver, 9,  paramMap);
	}
	
	/**
	 * nation 리스트를 가져온다.
	 * @param receiver
	 */
	public void getNationLsit(ClientReceiver receiver) {
		Log.i("GameCenter_Game_API", "[UserDao.getNationLsit] ");

		String nationalCode = GameCenterInternal.getInstance().getLocale();
		Log.i("GameCenter_Game_API", "[UserDao.getNationLsit] nationalCode = " + nationalCode);
		
		paramMap = new HashMap<String, String>();
		// The locale goes under "groupCode" here, whereas getClause sends it as "lang".
		paramMap.put("groupCode", nationalCode);
		paramMap.put("channelID", GameCenter.getGameId());
		
		GameCenterInternal.getInstance().httpRequest(receiver, 10,  paramMap);
	}
}
