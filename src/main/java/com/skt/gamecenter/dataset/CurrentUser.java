package com.skt.gamecenter.dataset;

import com.skt.gamecenter.util.StringUtility;

/**
 * 
 * 해당 class의 이해
 * 
 * - 현재 사용자의 각종 정보와,
 *   응답받는 각종 정보를 set하기 위한 객체
 *   
 *   
 */
public class CurrentUser {

	// 로그인정보
	public static String email = null; 
	/**
	 * All fields are static, so every CurrentUser instance shares one login and profile. The
	 * setters write through this, but they change the shared values.
	 */
	public static String passwd = null; 
	public static String nickName = null; 
	public static boolean autologin = false;
	

	// 사용자 정보
	public  static String mdn = null; 
	public static String imageType = null; 
	public static String imageUrl = null; 
	public static String imageGameName = null; 
	public static String imageDesc = null; 
	public static String imageDate = null; 
	public static String invitationFlag = null; 
	public static String nation = null; 
	public static String sex = null; 
	public static String birth = null;
	public static String comment = null;
	
	/**
	 * 로그인 정보를 set한다.
	 * @param email
	 * @param passwd
	 * @param nickName
	 * @param autologin
	 */
	public void setLoginInfo(String email, 
			String passwd, 
			String nickName, 
			boolean autologin) {

		this.email = email;
		this.passwd = passwd;
		this.nickName = nickName;
		this.autologin = autologin;
	}
	
	/**
	 * 사용자 정보를 set한다.
	 * @param mdn
	 * @param imageType
	 * @param imageUrl
	 * @param imageGameName
	 * @param imageDesc
	 * @param imageDate
	 * @param invitationFlag
	 * @param nation
	 * @param sex
	 * @param birth
	 * @param comment
	 */
	public void setUserInfo(String mdn, 
			String imageType, 
			String imageUrl, 
			String imageGameName, 
			String imageDesc, 
			String imageDate, 
			String invitationFlag, 
			String nation, 
			String sex, 
			String birth, String comment) {

		// Every field is overwritten, including with null; nothing from the previous profile is
		// kept.
		this.mdn 			= mdn;
		this.imageType 		= imageType;
		this.imageUrl 		= imageUrl;
		this.imageGameName 	= imageGameName;
		this.imageDesc 		= imageDesc;
		this.imageDate 		= imageDate;
		this.invitationFlag = invitationFlag;
		this.nation 		= nation;
		this.sex 			= sex;
		this.birth 			= birth;
		this.comment		= comment;
	}
	
	/**
	 * 비어 있지 않은 패스워드와 닉네임만 반영한다.
	 * @param passwd
	 * @param nickName
	 */
	public void setModifyUserInfo(String passwd, String nickName) {
		
		// Null or empty values keep the stored one, so this method can never clear passwd or
		// nickName.
		if(!StringUtility.isEmpty(passwd)) {
			this.passwd = passwd;
		}
		if(!StringUtility.isEmpty(nickName)) {
			this.nickName = nickName;
		}
	}
}
