/*
 * Checks achievement-request arguments and forwards valid ones to AchievementDao. When
 * StringUtility.isEmpty finds a required string empty, each method throws
 * com.skt.gamecenter.exception.IllegalArgumentException (not java.lang's) with code "2000".
 * Otherwise it creates a new AchievementDao and delegates to it. The dao field is cleared in a
 * finally block, so it is reset whether or not the DAO call throws.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

public class AchievementManager {
	private AchievementDao dao = null;
   public void getAchievementList(ClientReceiver receiver, String userId,String count,String page,String order,String gameId,String friendId) 
           throws IllegalArgumentException
   {
       // gameId and friendId are optional here and reach the DAO as given; only these four values
       // are required.
       if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) )
       {
           throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
       }
       
       try {
           dao = new AchievementDao();
           dao.getAchievementList(receiver, userId,count,page,order,gameId,friendId);
       }finally {
           dao = null ;
       }
	   
   }
   
   public void getRestAchievementList(ClientReceiver receiver, String userId,String count,String page,String order,String gameId) throws IllegalArgumentException
   {
       // Unlike getAchievementList, this call also requires gameId.
       if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order) || StringUtility.isEmpty(gameId))
           throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
       
       try {
           dao = new AchievementDao();
           dao.getRestAchievementList(receiver, userId,count,page,order,gameId);
       }finally {
           dao = null ;
       }
	   
   }
   
   public void setAchivement(ClientReceiver receiver, String userId,String gameId,String achievementId,String achievementPoint) throws IllegalArgumentException
   {
       // All four values are required; achievementPoint is passed on as a string without any
       // numeric check.
       if( StringUtility.isEmpty(userId) || StringUtility.isEmpty(gameId) || StringUtility.isEmpty(achievementId) || StringUtility.isEmpty(achievementPoint))
           throw new IllegalArgumentException("2000", "Parameter Invalid.") ;
       
       try {
           dao = new AchievementDao();
           dao.setAchievement(receiver, userId,gameId,achievementId,achievementPoint);
       }finally {
           dao = null ;
       }
   }

}
