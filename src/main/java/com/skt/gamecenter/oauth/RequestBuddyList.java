/*
 * Fetches a user's buddy list page by page through the buddy SDK, turns the result into one JSON
 * document for GameCenterInternal, and separately sends a note to a buddy. buddyList resets the
 * static counters and list, sets the OAuth consumer pair on the shared Configuration, and starts a
 * DataAsyncTask. The task's background step fetches one page. Its UI-thread step appends that
 * page, then either starts another task for the next range or, once the end index reaches the
 * total, builds the JSON. All request state lives in static fields, so calling buddyList again
 * while pages are still loading resets what the running chain reads.
 */
package com.skt.gamecenter.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.skcomms.android.sdk.api.nateon.NateOnBuddy;
import com.skcomms.android.sdk.api.nateon.NateOnCommunications;
import com.skcomms.android.sdk.api.nateon.data.BuddyData;
import com.skcomms.android.sdk.api.nateon.data.BuddyDataList;
import com.skcomms.infra.auth.conf.Configuration;
import com.skcomms.infra.auth.conf.ConfigurationFactory;
import com.skcomms.infra.auth.http.HttpParameter;
import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.common.FriendDao;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class RequestBuddyList {
	private static  NateOnBuddy				nateonBuddy  			= null;
	private static  NateOnCommunications	nateonComms  			= null;
	/**
	 * Holds the most recent task. Each page gets a fresh DataAsyncTask because an AsyncTask
	 * instance can be executed only once.
	 */
	private static	DataAsyncTask			dataAsync 				= null;
	
	private static String USER_ID;
	
	/**
	 * Response for the page just fetched, written on the worker thread by onRequestData and read
	 * on the UI thread by onPostRequestData.
	 */
	private static BuddyDataList mBuddyList = null;
	static ArrayList<buddyList> alBuddyList;
	static StringBuilder builder;
	/**
	 * Paging counters copied from each response. iEndBuddyCount is the start index plus the page's
	 * buddy count, and it becomes the start of the next requested range.
	 */
	static int iTotalBuddyCount = 0;
	static int iStartBuddyCount = 0;
	static int iEndBuddyCount = 0;
	
	static Intent intent;
	
	/**
	 * 네이트온 친구 목록 조회
	 * @param at
	 * @param userId
	 */
	public static void buddyList( Activity at, String userId )
	{
		Log.i("GameCenter_Application_API", "[RequestBuddyList.buddyList]" );
		USER_ID = userId;
		// The counters and the collected list must be reset here; otherwise the first range would
		// begin at the end of a previous listing and old entries would stay in the list.
		iTotalBuddyCount = 0;
		iStartBuddyCount = 0;
		iEndBuddyCount = 0;
		
		alBuddyList = new ArrayList<RequestBuddyList.buddyList>();

		Configuration con = ConfigurationFactory.getInstance();
		con.setOAuthConsumerKey("YOUR_NATEON_CONSUMER_KEY");
		con.setOAuthConsumerSecret("YOUR_NATEON_CONSUMER_SECRET");
	
		nateonBuddy = new NateOnBuddy( at, con );
		
		dataAsync = new DataAsyncTask();
		dataAsync.execute(2097153);
	}

	
	/**
	 * 보낸 메세지
	 * @param at
	 * @param userId
	 * @param sMessageReceiver
	 * @param sMessageBody
	 * @param sMessageConfirm
	 */
	public static void sendMessage( Activity at, String userId
			, String sMessageReceiver, String sMessageBody, String sMessageConfirm )
	{
		Log.i("GameCenter_Application_API", "[RequestBuddyList.sendMessage] userId="+userId 
				+", sMessageReceiver="+sMessageReceiver );
	
		// 메시지 전송
		Configuration con = ConfigurationFactory.getInstance();
		con.setOAuthConsumerKey("YOUR_NATEON_CONSUMER_KEY");
		con.setOAuthConsumerSecret("YOUR_NATEON_CONSUMER_SECRET");
		// This runs on the caller's thread, because unlike the buddy listing the note is not sent
		// through an AsyncTask.
		nateonComms = new NateOnCommunications( at, con );
		nateonComms.sendNote( new HttpParameter("ref", sMessageReceiver), new HttpParameter("body", sMessageBody), new HttpParameter("confirm", sMessageConfirm));
	}
	
	
	private static void onRequestData()
	{
		Log.d("GameCenter_Application_API", "[RequestBuddyList.onRequestData] " +
				"NATEON_BUDDY_GET_LIST onRequestData="+String.format( "%d,%d", iEndBuddyCount, iEndBuddyCount+100) );
		// Asks for the range from the current end index to 100 past it, sorted by name ascending.
		// With 250 buddies the requested ranges go 0,100 then 100,200 then 200,300.
		mBuddyList = nateonBuddy.getBuddyList( new HttpParameter("range", String.format( "%d,%d", iEndBuddyCount, iEndBuddyCount+100)), new HttpParameter("order", "name.asc"));
	}
	private static void onPostRequestData()
	{
		Log.d("GameCenter_Application_API", "[RequestBuddyList.onPostRequestData]" );
		
		builder = new StringBuilder();
		if( mBuddyList != null )
		{
			// The counters are taken from the response even when the result code is not a success,
			// so the stopping test below also runs after a failed page.
			iTotalBuddyCount = mBuddyList.getTotal_count();
			iStartBuddyCount = mBuddyList.getStart_index();
			iEndBuddyCount = iStartBuddyCount+mBuddyList.getBuddy_count();
			
			Log.d("GameCenter_Application_API", "[RequestBuddyList.onPostRequestData]"
					+" getHttpStatusCode()="+mBuddyList.getHttpStatusCode()
					+", getRcode()="+mBuddyList.getRcode());
			
			// A page's entries are added to alBuddyList only when the status is 200 and the result
			// code is RET0000.
			if( mBuddyList.getHttpStatusCode() == HttpURLConnection.HTTP_OK && mBuddyList.getRcode().equals("RET0000"))
            {
                for( int i=0;i<mBuddyList.getBuddyDataListSize();i++ )
                {
               	 	BuddyData data = mBuddyList.getBuddyData(i);
               	 	        			
               	 	// The buddy id is stored in the email field and is later written under the
               	 	// email key.
               	 	buddyList b = new buddyList( data.getName(), data.getId() );
               	 	alBuddyList.add( b );
                }
            }
			else
			{
            	Log.d("GameCenter_Application_API", "[RequestBuddyList.onPostRequestData] "
            			+mBuddyList.getRmsg());
            }

			// With a total of 250, the pages end at 100, 200 and 250, and only the third passes
			// 250 >= 250 and builds the JSON.
			if( iEndBuddyCount >= iTotalBuddyCount )
			{
				String json = "{"+
						"\"userId\":\""+USER_ID+"\""+
						",\"token\":\""+GameCenterInternal.getInstance().getLoginToken()+"\""+
						",\"channelID\":\""+GameCenter.getGameId()+"\""+
						",\"friendList\":[";
				for( int i=0;i<alBuddyList.size();i++ )
				{
					buddyList b = alBuddyList.get(i);
					// quote escapes quotes and backslashes in the name and address.
					json += "{\"name\":"+JSONObject.quote(b.getName())+",\"email\":"+JSONObject.quote(b.getEmail())+"},";
				}
				// Drops the comma after the last entry. With an empty list the last character is
				// the opening bracket, so nothing is cut and friendList becomes [].
				if( json.subSequence(json.length()-1, json.length()).equals(",")){
					json = json.substring(0,json.length()-1);
				}
				json += "]"+"}";
				Log.d("GameCenter_Application_API", "[RequestBuddyList.onPostRequestData] " 
						+"TOTAL="+iTotalBuddyCount
						+" START:" +iStartBuddyCount
						+" END:" +iEndBuddyCount);
				// The JSON is stored before FriendDao.getNateFriendListSub is called.
				GameCenterInternal.getInstance().setBuddyList(json);
				FriendDao.getNateFriendListSub();
			}
			else
			{
				// 남은 친구 목록 이어서 조회
				dataAsync = new DataAsyncTask();
				dataAsync.execute(0);
			}
		}
		else
		{
			Log.d("GameCenter_Application_API", "[RequestBuddyList.onPostRequestData] buddy list null");
			// A null page ends the chain without building JSON, and the failure is reported with
			// code 3001 to the ClientReceiver kept in GameCenterInternal's object data.
			ClientReceiver rec = (ClientReceiver) GameCenterInternal.getInstance().getObjectData();
			rec.onResponseData(20, "3001", "NateOn Coonnect Fail.", null);
		}
	}
	
	
	
	

	/**
	 * Runs onRequestData off the UI thread and onPostRequestData back on it, so the network call
	 * stays off the main thread while page handling and the next task's start happen on the UI
	 * thread.
	 */
	private static class DataAsyncTask extends AsyncTask<Integer, Integer, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			Log.d("GameCenter_Application_API", "[RequestBuddyList.DataAsyncTask.doInBackground] ");
			onRequestData();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("GameCenter_Application_API", "[RequestBuddyList.DataAsyncTask.onPostExecute] ");
			onPostRequestData();
		}
	}
	

	/**
	 * Holds the name and id collected for one buddy until the list is turned into JSON.
	 */
	static class buddyList{
		 String name;
		 String email;
		 public buddyList(String name, String email)
		 {
			 this.name = name;
			 this.email = email;
		 }
		 public void setName(String name)
		 {
			 this.name = name;
		 }
		 public void setEmail(String email)
		 {
			 this.email = email;
		 }
		 public String getName(){return name;}
	     public String getEmail(){return email;}

	}
}
