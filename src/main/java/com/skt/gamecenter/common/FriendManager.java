/*
 * Validates the arguments for each friend operation and delegates to FriendDao. Every method tests
 * its required strings with StringUtility.isEmpty. On the first failure it throws
 * com.skt.gamecenter.exception.IllegalArgumentException with code "2000" and "Parameter Invalid.",
 * so no request is built. Otherwise it creates a new FriendDao, calls the matching method, and
 * clears the dao field in a finally block. Results come back through the ClientReceiver handed on
 * to the DAO, never through these methods.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

public class FriendManager {
	/**
	 * Holds a DAO only for the length of one call; each method sets it and resets it to null in
	 * finally, even if the DAO throws.
	 */
	private FriendDao dao = null;
    public void getFriendList(ClientReceiver receiver, String userId,String count,String page,String order,String gameId,String friendId,String presence) throws IllegalArgumentException
    {
        // gameId, friendId and presence are optional and pass through unchecked.
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.getFriendList(receiver, userId,count,page,order,gameId,friendId,presence);
        }finally {
            dao = null ;
        }
	   
    }
    
    public void inviteFriend(ClientReceiver receiver, String userId,String platform,String friendId,String friendNickname,String friendEmail,String friendMdn,String friendName) throws IllegalArgumentException
    {
        // userId and platform are required for every platform; the per-platform rules below also
        // need at least one contact field.
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(platform) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        // Each rule throws only when both of its fields are empty. Example: platform "3" with an
        // empty friendEmail but friendId "abc" passes, while both empty throws. Any platform other
        // than "1", "2" or "3" skips these rules and reaches the DAO.
        if( platform.equals("1") && StringUtility.isEmpty(friendId) && StringUtility.isEmpty(friendNickname))
        	throw new IllegalArgumentException("2000", "Parameter Invalid.") ;

        // For platform "2", friendMdn or friendId must be present.
        if( platform.equals("2") && StringUtility.isEmpty(friendMdn) && StringUtility.isEmpty(friendId))
        	throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        // FriendDao.inviteFriend enters its e-mail block only when friendEmail itself is
        // non-empty, so a call with only friendId skips that block.
        if( platform.equals("3") && StringUtility.isEmpty(friendEmail) && StringUtility.isEmpty(friendId))
        	throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        
        try {
            dao = new FriendDao();
            dao.inviteFriend(receiver, userId,platform,friendId,friendNickname,friendEmail,friendMdn,friendName);
        }finally {
            dao = null ;
        }
	   
    }
    
    
    public void acceptFriend(ClientReceiver receiver, String userId,String friendId) throws IllegalArgumentException
    {
        // Both ids are required; reject, block and remove apply the same two-field check.
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(friendId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.acceptFriend(receiver, userId,friendId);
        }finally {
            dao = null ;
        }
    }

    public void rejectFriend(ClientReceiver receiver, String userId,String friendId) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(friendId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.rejectFriend(receiver, userId,friendId);
        }finally {
            dao = null ;
        }
    }
    
    public void blockFriend(ClientReceiver receiver, String userId,String blockId) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(blockId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.blockFriend(receiver, userId,blockId);
        }finally {
            dao = null ;
        }
    }
    
    public void removeFriend(ClientReceiver receiver, String userId,String friendId) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(friendId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.removeFriend(receiver, userId,friendId);
        }finally {
            dao = null ;
        }
    }

    public void getSendInvitationList(ClientReceiver receiver, String userId,String count,String page,String order) throws IllegalArgumentException
    {
        // count, page and order are required, as for the other paged lists in this class.
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
       
        try {
            dao = new FriendDao();
            dao.getSendInvitationList(receiver, userId,count,page,order);
        }finally {
            dao = null ;
        }
    }

    public void getReceiveInvitationList(ClientReceiver receiver, String userId,String count,String page,String order) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.getReceiveInvitationList(receiver, userId,count,page,order);
        }finally {
            dao = null ;
        }
    }

    public void getPhonebookFriendList(ClientReceiver receiver, String userId) throws IllegalArgumentException
    {
        // Only userId is checked; an empty phone book is not an error here, and the DAO reports it
        // to the receiver.
        if( StringUtility.isEmpty(userId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.getPhonebookFriendList(receiver, userId);
        }finally {
            dao = null ;
        }
    }
    
    public void getNateFriendList(ClientReceiver receiver, String userId) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            // getNateFriendList is static, so the call goes through the class; the receiver is
            // kept in GameCenterInternal rather than in this DAO for the later
            // getNateFriendListSub step.
            FriendDao.getNateFriendList(receiver, userId);
        }finally {
            dao = null ;
        }
    }

    public void getBlockList(ClientReceiver receiver, String userId,String count,String page,String order) throws IllegalArgumentException
    {
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.getBlockList(receiver, userId,count,page,order);
        }finally {
            dao = null ;
        }
    }
    
    public void clearBlock(ClientReceiver receiver, String userId,String blockID) throws IllegalArgumentException
    {
        // blockID must be non-empty; the DAO sends it under the key blockId.
        if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(blockID) )
            throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
        
        try {
            dao = new FriendDao();
            dao.clearBlock(receiver, userId,blockID);
        }finally {
            dao = null ;
        }
    }
    
    
}
