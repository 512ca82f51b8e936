/*
 * Validates the arguments of each game request and forwards them to a GameDao created for that
 * call, throwing the library's IllegalArgumentException with code "2000" when a required value is
 * null or empty. Each method creates the dao inside a try and clears the field in finally, so the
 * field is null between calls and after a throw. The required set differs per method, and any
 * server answer arrives later through the receiver.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

/**********************************************************
 * Class 용도 : GameOptions의 요청 처리를 위한 중계자. 
 **********************************************************/
public class GameManager {

	/**
	 * Non-null only for the length of one forwarding call, because every method resets it in
	 * finally.
	 */
	private GameDao dao = null;
	
	// 사용자 보유 게임 목록
	public void getUserGameList(ClientReceiver receiver, String userId, String count, String page, String order, String userInfo) throws IllegalArgumentException
	{
		// userInfo is not checked and may be null or empty.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			// Passing null for gameID makes GameDao omit the gameId parameter.
			dao.getUserGameList(receiver, userId, count, page, order, null, userInfo);
		}finally {
			dao = null;
		}
	}
	
	// 사용자 보유 게임
	public void getUserGame(ClientReceiver receiver, String userId, String count, String page, String order, String gameID) throws IllegalArgumentException
	{
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) || StringUtility.isEmpty(gameID))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			// userInfo is fixed to "Y" here, whereas getUserGameList takes it from the caller.
			dao.getUserGameList(receiver, userId, count, page, order, gameID, "Y");
		}finally {
			dao = null;
		}
	}
	
	// 게임 미보유 게임 목록
	public void getRestGameList(ClientReceiver receiver, String userId, String count, String page, String order) throws IllegalArgumentException
	{
		// order is not checked here, unlike getUserGameList and getRankList, so a null order still
		// reaches GameDao.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			dao.getRestGameList(receiver, userId, count, page, order);
		}finally {
			dao = null;
		}
	}
	
	// 사용자 및 친구 랭킹 리스트
	public void getRankList(ClientReceiver receiver, String userId, String count, String page, String order, String friendId) throws IllegalArgumentException
	{
		// friendId is optional and passes through unchecked.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			dao.getRankList(receiver, userId, count, page, order, friendId);
		}finally {
			dao = null;
		}
	}
	
	// 게임 기준 사용자 및 친구 랭킹 리스트
	public void getGameRankList(ClientReceiver receiver, String userId, String gameId, String leaderboardId, String searchType, String count, String page, String rivalView, String friendId) throws IllegalArgumentException
	{
		// count and friendId are the only unchecked arguments here, while every other list method
		// in this class requires count.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId) || StringUtility.isEmpty(leaderboardId) || StringUtility.isEmpty(searchType) 
				|| StringUtility.isEmpty(page) || StringUtility.isEmpty(rivalView) )
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			dao.getGameRankList(receiver, userId, gameId, leaderboardId, searchType, count, page, rivalView, friendId);
		}finally {
			dao = null;
		}
	}
	
	// 게임데이터 업로드 요청  - UploadSaveFile
	public void uploadSavefile(ClientReceiver receiver, String userId, String gameId, byte[] data) throws IllegalArgumentException {
		// Null and empty data are rejected before the size test, so the length comparison below
		// never sees a null array.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId) || data == null || data.length <= 0)
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		// The limit is 262144 bytes (256 KiB): an array of exactly 262144 bytes passes, and 262145
		// throws with code "6" and no message.
		if(data.length > 262144)
		{
			throw new IllegalArgumentException("6");
		}
		
		try {
			dao = new GameDao();
			dao.uploadSavefile(receiver, userId, gameId, data);
		} finally {
			dao = null;
		}
	}

	// 게임데이터 다운로드 요청  - DownloadSaveFile
	public void downloadSavefile(ClientReceiver receiver, String userId, String gameId) throws IllegalArgumentException {
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new GameDao();
			dao.downloadSavefile(receiver, userId, gameId);
		} finally {
			dao = null;
		}
	}
}
