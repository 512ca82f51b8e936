package com.skt.gamecenter.common;

import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

public class UserManager{

	/**
	 * Set to a new UserDao for each call and cleared in finally, so no DAO is kept between calls.
	 */
	private UserDao dao = null;
	
	/**
	 * 약관정보를 가져온다.
	 * @param receiver
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void getClause(ClientReceiver receiver) throws com.skt.gamecenter.exception.IllegalArgumentException{
		// No parameter check here; the DAO call is made unconditionally.
		try {
			dao = new UserDao();
			dao.getClause(receiver);	
		} finally {
			// Runs even when the DAO call throws, so dao is null after every call.
			dao = null;
		}
	}
	
	
	/**
	 * 패스워드를 찾는다.
	 * @param receiver
	 * @param userId
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void findPassword(ClientReceiver receiver, 
			String userId) throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		// Only userId is checked; receiver is passed through unchecked and may be null.
		if(StringUtility.isEmpty(userId)) {
			// Code "2000" is used for every missing required parameter in this class.
			throw new com.skt.gamecenter.exception.IllegalArgumentException("2000", "Parameter Invalid.");
		}
		try {
			dao = new UserDao();
			dao.findPassword(receiver, userId);
		} finally {
			dao = null;
		}
	}
	
	
	/**
	 * 사용자의 계정을 생성한다.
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
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void createAccount(ClientReceiver receiver, 
			String userId, 
			String userPw,
			String nickname,
			String nation,
			String sex,
			String birthday,
			String mdn,
			String invitationFlag,
			String gameId) throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		// Only userId, userPw and nickname are required. An empty nation is replaced by the device
		// locale in UserDao, and the other fields pass through as given.
		if(StringUtility.isEmpty(userId) ||
				StringUtility.isEmpty(userPw) ||
				StringUtility.isEmpty(nickname)) {
			throw new com.skt.gamecenter.exception.IllegalArgumentException("2000", "Parameter Invalid.");
		}
		try {
			dao = new UserDao();
			dao.createAccount(receiver,  userId,  userPw,  nickname,  nation,
					 	 sex,  birthday,  mdn,  invitationFlag,  gameId);
		} finally {
			dao = null;
		}
	}
	
	
	/**
	 * 사용자의 정보를 가져온다.
	 * @param receiver
	 * @param userId
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void getUserInfo(ClientReceiver receiver, 
			String userId) throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		if(StringUtility.isEmpty(userId)) {
			throw new com.skt.gamecenter.exception.IllegalArgumentException("2000", "Parameter Invalid.");
		}
		try {
			dao = new UserDao();
			dao.getUserInfo(receiver, userId);
		} finally {
			dao = null;
		}
	}
	
	/**
	 * 사용자의 정보를 변경한다.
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
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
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
			String comment) 
	throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		
		// Only userId is required. Empty optional fields are left out of the request by UserDao
		// rather than sent.
		if(StringUtility.isEmpty(userId)) {
			throw new com.skt.gamecenter.exception.IllegalArgumentException("2000", "Parameter Invalid.");
		}
		try {
			dao = new UserDao();
			dao.setUserInfo(receiver, userId, newPw, oldPw, nickname, nation, 
					sex, birthday, mdn, imageType, imageId, invitationFlag, comment);
		} finally {
			dao = null;
		}
	}
	
	/**
	 * 계정을 삭제한다.(탈퇴)
	 * @param receiver
	 * @param userId
	 * @param removeType
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void removeAccount(ClientReceiver receiver,  
			String userId,
			String removeType) throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		// removeType is not checked and is sent as passed, null included.
		if(StringUtility.isEmpty(userId)) {
			throw new com.skt.gamecenter.exception.IllegalArgumentException("2000", "Parameter Invalid.");
		}
		try {
			dao = new UserDao();
			dao.removeAccount(receiver, userId, removeType);
		} finally {
			dao = null;
		}
	}
	
	
	/**
	 * 국가리스트 가져오기.
	 * @param receiver
	 * @throws com.skt.gamecenter.exception.IllegalArgumentException 
	 */
	public void getNationLsit(ClientReceiver receiver) throws com.skt.gamecenter.exception.IllegalArgumentException {
		
		try {
			dao = new UserDao();
			dao.getNationLsit(receiver);
		} finally {
			dao = null;
		}
	}
	
}
