/*
 * Validates userId, count, page and order for two image list requests, throwing
 * IllegalArgumentException with code "2000" if any is null or empty, then forwards to a MyDao
 * created per call and reset to null in finally.
 */
package com.skt.gamecenter.common;

import com.skt.gamecenter.exception.IllegalArgumentException;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.util.StringUtility;

/**********************************************************
 * Class 용도 : MyOptions의 요청 처리를 위한 중계자. 
 **********************************************************/
public class MyManager {
	
	/**
	 * Holds a MyDao only during one forwarding call.
	 */
	private MyDao dao = null;
	
	/** 사용자 사진 조회
	 * 
	 * @param receiver			Callback Edition
	 * @throws IllegalArgumentException
	 */	
	public void getCommonImageList(ClientReceiver receiver, String userId, String count, String page, String order) throws IllegalArgumentException
	{
		// All four arguments are required here, unlike GameManager.getRestGameList, which lets a
		// null order through.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new MyDao();
			dao.getCommonImageList(receiver, userId, count, page, order);
		}finally {
			dao=null;
		}
	}
	
	/** Reward 사진 조회
	 * 
	 * @param receiver			Callback Edition
	 * @throws IllegalArgumentException
	 */	
	public void getRewardImageList(ClientReceiver receiver, String userId, String count, String page, String order) throws IllegalArgumentException
	{
		// Same checks as getCommonImageList, and only the MyDao method called differs.
		if(StringUtility.isEmpty(userId) || StringUtility.isEmpty(count) || StringUtility.isEmpty(page) || StringUtility.isEmpty(order))
		{
			throw new IllegalArgumentException("2000", "Parameter Invalid.");
		}
		
		try {
			dao = new MyDao();
			dao.getRewardImageList(receiver, userId, count, page, order);
		}finally {
			dao=null;
		}
	}

}
