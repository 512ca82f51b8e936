/*
 * Builds the request parameters for the achievement list, remaining-list and set calls, and passes
 * them with a numeric code and the caller's ClientReceiver to GameCenterInternal.httpRequest. Each
 * method logs the user id, replaces the static paramMap with a new map, and copies its arguments
 * in under fixed keys. It then adds channelID from GameCenter.getGameId() and issues the request.
 * No validation happens here, so callers such as AchievementManager check arguments first.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;

import java.util.HashMap;

public class AchievementDao {
	/**
	 * Static, so every instance shares it; each method assigns a fresh map before filling it, so
	 * no keys carry over from an earlier call.
	 */
	private static HashMap<String,String> paramMap;

    public void getAchievementList(ClientReceiver receiver, String userId, String count, String page, String order, String gameId, String friendId) {
    	Log.i("GameCenter_Game_API", "[AchivementDao.getAchievementList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("gameId", gameId);
		paramMap.put("friendId", friendId);
    	paramMap.put("channelID", GameCenter.getGameId());
    	// The response reaches receiver, not this method, which returns as soon as the map is
    	// handed over.
    	GameCenterInternal.getInstance().httpRequest(receiver, 26, paramMap);
    }
    
    public void getRestAchievementList(ClientReceiver receiver, String userId, String count, String page, String order, String gameId){
    	Log.i("GameCenter_Game_API", "[AchivementDao.getRestAchievementList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("gameId", gameId);
    	paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 27, paramMap);
    }
    
    public void setAchievement(ClientReceiver receiver, String userId, String gameId, String achievementId, String achievementPoint){
    	Log.i("GameCenter_Game_API", "[AchivementDao.setAchievement] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("gameId", gameId);
		paramMap.put("achievementId", achievementId);
		paramMap.put("achievementPoint", achievementPoint);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 28, paramMap);
    }
}
