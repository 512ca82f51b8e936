/*
 * Builds parameter maps for the two leaderboard requests and passes them to GameCenterInternal's
 * httpRequest with the caller's receiver, adding channelID from GameCenter.getGameId() to each. As
 * in GameDao, the map lives in a static field shared by all instances and is replaced on every
 * call.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;

import java.util.HashMap;

/**********************************************************
 * Class 용도 : 리더보드과 관련한 API Request를 관리한다. 
 **********************************************************/
public class LeaderBoardDao {
	
	// 요청 파라미터
	private static HashMap<String, String> paramMap;
	
	// 게임별 주차 전체 리더보드 리스트 
	public void getLeaderboardRankList(ClientReceiver receiver, String userId, String gameId, String friendId)
	{
		Log.i("GameCenter_Game_API", "[LeaderBoardDao.getLeaderboardRankList] userId : "+userId);
		
		// 파라미터 셋팅
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);	
		paramMap.put("gameId", gameId);
		// friendId is stored even when null, since LeaderBoardManager does not check it.
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 30, paramMap);
	}
	
	// 리더보드 점수 저장 요청 - SetPoint
	public void setPoint(ClientReceiver receiver, String userId, String gameId, String leaderboardId, String point, String displayPoint) 
	{
		Log.i("GameCenter_Game_API", "[LeaderBoardDao.setPoint] userId : "+userId);
		
		// 파라미터 셋팅 
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);	
		paramMap.put("gameId", gameId);	
		paramMap.put("leaderboardId", leaderboardId);
		paramMap.put("point", point);
		paramMap.put("channelID", GameCenter.getGameId());
		// displayPoint is not checked upstream either, so it may be null while point is always
		// required.
		paramMap.put("displayPoint", displayPoint);
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 33, paramMap);
	}
}
