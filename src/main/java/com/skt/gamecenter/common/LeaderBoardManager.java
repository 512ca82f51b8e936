/*
 * Checks the required leaderboard arguments, throwing IllegalArgumentException with code "2000" if
 * any is null or empty, then forwards to a LeaderBoardDao created per call and cleared in finally.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

/**********************************************************
 * Class 용도 : LeaderBoard의 요청 처리를 위한 중계자. 
 **********************************************************/
public class LeaderBoardManager {

	/**
	 * Holds a LeaderBoardDao only while one request is being forwarded.
	 */
	private LeaderBoardDao dao = null;
	
	// 게임별 주차, 전체 리더보드 리스트
	public void getLeaderboardRankList(ClientReceiver receiver, String userId, String gameId, String friendId) throws IllegalArgumentException
	{
		// friendId is optional here.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new LeaderBoardDao();
			dao.getLeaderboardRankList(receiver, userId, gameId, friendId);
		}finally {
			dao = null;
		}
	}
	
	// 리더보드 점수 저장
	public void setPoint(ClientReceiver receiver, String userId, String gameId, String leaderboardId, String point, String displayPoint) throws IllegalArgumentException 
	{
		// displayPoint is the only argument not checked, and point is required even though it is
		// passed as text.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId) || StringUtility.isEmpty(leaderboardId) 
				|| StringUtility.isEmpty(point))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new LeaderBoardDao();
			dao.setPoint(receiver, userId, gameId, leaderboardId, point, displayPoint);
		}finally {
			dao = null;
		}
	}
}
