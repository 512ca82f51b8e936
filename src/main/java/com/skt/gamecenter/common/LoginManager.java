package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

/***********************************************************************
 * Class 용도 : 게임센터 플랫폼의 로그인, 회원가입 요청 처리를 위한 중재자. 
 **********************************************************************/
public class LoginManager {

	private LoginDao dao = null;
	
    /** 로그인
     * 
     * @param receiver			Callback Edition
     * @param userId			사용자 아이디
     * @param userPw			사용자 비밀번호
     * @param GCID				게임센터 식별자
     * @param autoLogin			자동 로그인 설정 정보
     * @throws IllegalArgumentException	
     */
	public void presenceLogin(ClientReceiver receiver, String userId, String userPw, String GCID, String MDN,  boolean autoLogin) throws IllegalArgumentException
	{
		// 예외처리 
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(userPw) || StringUtility.isEmpty(GCID) )
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			// DAO 클래스 수행
			dao = new LoginDao();
			dao.presenceLogin(receiver, userId, userPw, GCID, MDN, autoLogin);
		}finally {
			dao = null;
		}
	}		
	
    /** 로그아웃
     * 
     * @param receiver			Callback Edition
     * @throws IllegalArgumentException	
     */
	public void presenceLogout(ClientReceiver receiver, String otherLogin) throws IllegalArgumentException {
		try {
			// DAO 클래스 수행
			dao = new LoginDao();
			dao.presenceLogout(receiver, otherLogin);	
		}finally {
			dao = null;
		}
	}
}
