/*
 * Builds a string-keyed parameter map for each game request and passes it, with the caller's
 * ClientReceiver, to GameCenterInternal's httpRequest, and each method passes its own fixed number
 * there. No method returns a result, so any answer reaches the caller only through the receiver.
 * Every map also carries channelID from GameCenter.getGameId(). The map lives in a static field
 * that each method reassigns first, so all instances share whichever map was built last.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

import java.util.HashMap;

/**********************************************************
 * Class 용도 : 게임과 관련한 API Request를 관리한다. 
 **********************************************************/
public class GameDao {

	/**
	 * Reassigned, never cleared, at the start of every request method, and after a call it still
	 * refers to the map that was just sent.
	 */
	private static HashMap<String, String> paramMap;
	
	// 사용자 보유 게임 목록
	public void getUserGameList(ClientReceiver receiver, String userId, String count, String page, String order, String gameID, String userInfo)
	{
		Log.i("GameCenter_Game_API", "[GameDao.getUserGameList] userId="+userId);
		
		// 파라미터 셋팅
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		// When gameID is null or empty the gameId key is left out entirely, so
		// GameManager.getUserGameList, which passes null, sends no gameId, while getUserGame
		// always sends one.
		if(!StringUtility.isEmpty(gameID)) {
			paramMap.put("gameId", gameID);			
		}
		// channelID is taken from GameCenter.getGameId() and does not depend on any gameId
		// argument the caller passes.
		paramMap.put("channelID", GameCenter.getGameId());
		paramMap.put("userInfo", userInfo);
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 24, paramMap);
	}
	
	// 게임 미보유 게임 목록
	public void getRestGameList(ClientReceiver receiver, String userId, String count, String page, String order)
	{
		Log.i("GameCenter_Game_API", "[GameDao.getRestGameList] userId="+userId);
		
		// 파라미터 셋팅
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("channelID", GameCenter.getGameId());
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 25, paramMap);
	}
	
	// 사용자 및 친구 랭킹 리스트
	public void getRankList(ClientReceiver receiver, String userId, String count, String page, String order, String friendId)
	{
		Log.i("GameCenter_Game_API", "[GameDao.getRankList] userId="+userId);
		
		// 파라미터 셋팅
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		// friendId is put in even when null or empty, because this method has no check like the
		// one for gameID above.
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 29, paramMap);
	}
	
	// 게임 기준 사용자 및 친구 랭킹 리스트
	public void getGameRankList(ClientReceiver receiver, String userId, String gameId, String leaderboardId, String searchType, String count, String page, String rivalView, String friendId)
	{
		Log.i("GameCenter_Game_API", "[GameDao.getGameRankList] userId="+userId);
		
		// 파라미터 셋팅
		paramMap = new HashMap<String, String>();
		// gameId and leaderboardId are sent and also stored as a pair in pref before httpRequest
		// is called, so the pair is saved whatever the request later returns.
		paramMap.put("userId", userId);
		paramMap.put("gameId", gameId);
		paramMap.put("leaderboardId", leaderboardId);
		paramMap.put("searchType", searchType);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("rivalView", rivalView);
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
		
		// 게임-리더보드 Pair 저장
		GameCenterInternal.getInstance().pref.setPref(gameId, leaderboardId);
		
		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 31, paramMap);
	}
	
	// 게임데이터 업로드 요청  - UploadSaveFile
	public void uploadSavefile(ClientReceiver receiver, String userId, String gameId, byte[] data) {
		// data.length is read for the log, so a null array would throw here before any request,
		// and GameManager.uploadSavefile rejects null and empty data first.
		Log.i("GameCenter_Game_API", "[GameDao.uploadSavefile] userId="+userId +", data="+data.length);
		
		// 파라미터 셋팅 
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("gameId", gameId);
		
		// The bytes are turned into a String with the platform default charset and sent as the
		// saveData value, so the name FilePath aside, this holds the data itself.
		String FilePath = new String(data);
		paramMap.put("saveData", FilePath);
		paramMap.put("channelID", GameCenter.getGameId());
		GameCenterInternal.getInstance().httpRequest(receiver, 34, paramMap);
	}
	
	// 게임데이터 다운로드 요청  - DownloadSaveFile
	public void downloadSavefile(ClientReceiver receiver, String userId, String gameId) {
		Log.i("GameCenter_Game_API", "[GameDao.downloadSavefile] userId="+userId + ", gameId="+gameId);
		
		// 파라미터 셋팅 
		paramMap = new HashMap<String, String>();
		paramMap.put("userId", userId);
		paramMap.put("gameId", gameId);
		paramMap.put("channelID", GameCenter.getGameId());

		// Http 전송
		GameCenterInternal.getInstance().httpRequest(receiver, 35, paramMap);
	}
}
