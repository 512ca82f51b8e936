/*
 * Turns friend-related operations into requests for GameCenterInternal.httpRequest, each with its
 * own numeric code and the caller's ClientReceiver. Most methods fill the static paramMap with
 * their arguments plus channelID and send it. getPhonebookFriendList instead sends a JSON string
 * built from the device phone book, or answers the receiver directly when there is none. The Nate
 * friend list takes two steps: getNateFriendList stores the receiver in GameCenterInternal and
 * either launches NateOnActivity or calls RequestBuddyList. getNateFriendListSub then sends the
 * buddy list using that stored receiver. Argument checks are left to FriendManager.
 */
package com.skt.gamecenter.common;

import android.app.Activity;
import android.content.Intent;

import com.skcomms.infra.auth.conf.Configuration;
import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.dataset.CurrentUser;
import com.skt.gamecenter.env.DeviceInfo;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.oauth.NateOnActivity;
import com.skt.gamecenter.oauth.RequestBuddyList;
import com.skt.gamecenter.util.StringUtility;

import java.util.HashMap;

public class FriendDao  {

	/**
	 * Shared by all instances; every map-based method assigns a new map before filling it.
	 */
	private static HashMap<String,String> paramMap;
    private static Configuration conf = null;
	/**
	 * Static, so a value set by inviteFriend or getNateFriendList stays in place for later calls
	 * on any instance.
	 */
	private static Activity mActivity;
    /**
     * Set only by getPhonebookFriendList, which reports its no-data case through it.
     */
    private ClientReceiver mReceiver;
	public void getFriendList(ClientReceiver receiver, String userId,String count,String page,String order,String gameId,String friendId,String presence) {
    	Log.i("GameCenter_Game_API", "[FriendListDao.getFriendList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("gameId", gameId);
		paramMap.put("friendId", friendId);
		paramMap.put("presence", presence);
    	paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 11, paramMap);
    }
    
	public void inviteFriend(ClientReceiver receiver, String userId,String platform,String friendId,String friendNickname,String friendEmail,String friendMdn,String friendName) {
    	Log.d("GameCenter_Game_API", "[FriendListDao.inviteFriend] userId="+userId+ ", platform="+platform+ ", friendId="+friendId+ ", friendNickname="+friendNickname+ ", friendEmail="+friendEmail+ ", friendMdn="+friendMdn+ ", friendName="+friendName);

    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("platform", platform);
    	paramMap.put("friendId", friendId);
    	paramMap.put("friendNickname", friendNickname);
    	paramMap.put("friendEmail", friendEmail);
    	paramMap.put("friendMdn", friendMdn);
    	paramMap.put("friendName", friendName);
    	// gameId and gameName come from the stored preferences rather than from the arguments,
    	// while channelID still comes from GameCenter.getGameId().
    	paramMap.put("gameId", GameCenterInternal.getInstance().pref.getGameId());
		paramMap.put("gameName", GameCenterInternal.getInstance().pref.getGameName());
		paramMap.put("channelID", GameCenter.getGameId());
    	
    	// equals is called on platform directly, so a null platform throws NullPointerException;
    	// FriendManager.inviteFriend runs an isEmpty check on platform before reaching this point.
    	if(platform.equals("3"))
    	{
    		if(!StringUtility.isEmpty(friendEmail))
    		{
				// The context is kept in mActivity only when it is an Activity; otherwise
				// mActivity keeps its earlier value, which is null if nothing has set it.
				// getNateFriendList follows the same rule.
				if(GameCenterInternal.getInstance().getContext() instanceof Activity){
					mActivity = (Activity)GameCenterInternal.getInstance().getContext();
				}
    			
    			String userEmail = "";
    			String nickName = "";
    			String gameName = GameCenterInternal.getInstance().getGameName();
    			String gameid = GameCenterInternal.validatePid(GameCenterInternal.getInstance().getGameAid());
    			CurrentUser currentUser = GameCenterInternal.getInstance().getCurrentUser();			
    			// Without a current user, userEmail and nickName stay as empty strings; when there
    			// is one, the values come from CurrentUser's static fields, not from the returned
    			// instance.
    			if(currentUser != null)				
    			{
    				userEmail = CurrentUser.email;			
    				nickName = CurrentUser.nickName; 
    			}
    					    			
    			// E-mail recipient and invitation text; built here but not sent
    			String receivers = "\""+friendName+"\" <"+friendEmail+">;";    			    			
    			String mess = "[T스토어 게임센터]\n\n회원님의 친구 "+nickName+"님("+userEmail+")께서 ["+gameName+"]을 함께 플레이하고 싶어 합니다.\n\n게임을 다운로드 받으시려면 아래 주소를 클릭해 주세요.\n"+"http://store.example/userpoc/game/viewProduct.omp?insProdId="+gameid;
    		}
    	}

    	GameCenterInternal.getInstance().httpRequest(receiver, 12, paramMap);
    }
    
    public void acceptFriend(ClientReceiver receiver, String userId,String friendId) {
    	Log.i("GameCenter_Game_API", "[FriendListDao.acceptFriend] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 13, paramMap);
    }

    public void rejectFriend(ClientReceiver receiver, String userId,String friendId) {
    	Log.i("GameCenter_Game_API", "[FriendListDao.acceptFriend] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 14, paramMap);
    }
    
    public void blockFriend(ClientReceiver receiver, String userId,String blockId) {
    	Log.i("GameCenter_API", "[FriendListDao.blockFriend] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("blockId", blockId);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 15, paramMap);
    }
    
    public void removeFriend(ClientReceiver receiver, String userId,String friendId) {
    	Log.i("GameCenter_API", "[FriendListDao.removeFriend] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("friendId", friendId);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 16, paramMap);
    }
    
    public void getSendInvitationList(ClientReceiver receiver, String userId,String count,String page,String order) {
    	Log.i("GameCenter_API", "[FriendListDao.getSendInvitationList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 17, paramMap);
    }

    public void getReceiveInvitationList(ClientReceiver receiver, String userId,String count,String page,String order) {
    	Log.i("GameCenter_API", "[FriendListDao.getReceiveInvitationList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 18, paramMap);
    }

    public void getPhonebookFriendList(ClientReceiver receiver, String userId) {
    	Log.i("GameCenter_API", "[FriendListDao.getPhonebookFriendList] userId : "+userId);

    	// Kept on this instance so the no-data answer below can be delivered without a network
    	// request.
    	mReceiver = receiver;
    	String friendList = DeviceInfo.getJsonPhoneBookListSort(userId);
		// A null list means there is no phone book data. The receiver gets code 19, status "5" and
		// a null payload at once, on the calling thread.
		if(friendList == null)
		{
			Log.d("GameCenter_API", "[FriendListDao.getPhonebookFriendList] PhoneBook is null");
			mReceiver.onResponseData(19, "5", "Phonebook Is No Data.", null);
		}else{
			// Here the JSON string itself is the payload, not a parameter map, under the same code
			// 19 as the no-data reply.
			GameCenterInternal.getInstance().httpRequest(receiver, 19, friendList);
		}
    }
    
    public static void getNateFriendList(ClientReceiver receiver, String userId) {
    	// Logs only whether the stored token and secret are empty, never their values.
    	Log.i("GameCenter_API", "[FriendListDao.getNateFriendList] getNateOnToken = "+(StringUtility.isEmpty(GameCenterInternal.getInstance().pref.getNateOnToken()) ? "empty" : "set"));
    	Log.i("GameCenter_API", "[FriendListDao.getNateFriendList] getNateOnTokenSecret = "+(StringUtility.isEmpty(GameCenterInternal.getInstance().pref.getNateOnTokenSecret()) ? "empty" : "set"));
		// The receiver is stored before either branch because getNateFriendListSub sends the
		// buddy-list result later and reads it back with getObjectData.
		GameCenterInternal.getInstance().setObjectData(receiver);
		// The activity is launched only when both token and secret are empty; if either is set,
		// the else branch calls RequestBuddyList directly. Example: token set and secret empty
		// goes to RequestBuddyList.
		if(StringUtility.isEmpty(GameCenterInternal.getInstance().pref.getNateOnToken()) && StringUtility.isEmpty(GameCenterInternal.getInstance().pref.getNateOnTokenSecret()))
		{
			Intent i = new Intent(GameCenterInternal.getInstance().getContext(), NateOnActivity.class);
	        i.putExtra("USER_ID", userId);
	        i.putExtra("NATE_MODE", "0");
	        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
	        // that is not an Activity.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        GameCenterInternal.getInstance().submitIntent(i);
		}else{
			if(GameCenterInternal.getInstance().getContext() instanceof Activity){
				mActivity = (Activity)GameCenterInternal.getInstance().getContext();
			}
	        RequestBuddyList.buddyList(mActivity,userId);
		}
    }

    /**
     * Second step of the Nate flow; it expects getNateFriendList to have stored the receiver
     * first. When getBuddyList returns null, nothing is sent and the receiver gets no callback
     * from here.
     */
    public static void getNateFriendListSub() {
    	Log.i("GameCenter_API", "[FriendListDao.getNateFriendListSub]");
		if(GameCenterInternal.getInstance().getBuddyList() != null)
		{

			// Cast back from the Object kept by setObjectData; any stored value that is not a
			// ClientReceiver makes this throw ClassCastException.
			ClientReceiver re = (ClientReceiver)GameCenterInternal.getInstance().getObjectData();
			GameCenterInternal.getInstance().httpRequest(re, 20, GameCenterInternal.getInstance().getBuddyList());
		}
    }

    public void getBlockList(ClientReceiver receiver, String userId,String count,String page,String order) {
    	Log.i("GameCenter_API", "[FriendListDao.getBlockList] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		paramMap.put("count", count);
		paramMap.put("page", page);
		paramMap.put("order", order);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 22, paramMap);
    }
  
    public void clearBlock(ClientReceiver receiver, String userId,String blockID) {
    	Log.i("GameCenter_API", "[FriendListDao.clearBlock] userId : "+userId);
    	paramMap = new HashMap<String, String>();
    	paramMap.put("userId", userId);
		// The parameter is named blockID but goes out under the key blockId, the same key
		// blockFriend uses.
		paramMap.put("blockId", blockID);
		paramMap.put("channelID", GameCenter.getGameId());
    	GameCenterInternal.getInstance().httpRequest(receiver, 23, paramMap);
    }
  
}
