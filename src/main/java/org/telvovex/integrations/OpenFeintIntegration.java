/*
 * Wraps the OpenFeint social SDK and defers its setup until the activity exists.
 * openFeintInitialize caches the credentials and, if the activity is already created, runs a full
 * initialization on the UI thread. Otherwise onCreate does it later, choosing full initialization
 * if openFeintInitialize was called and an init without login using the cached defaults if not.
 * After login, the user and the friend list go to native code through the native callbacks.
 * Dashboard, achievement and score calls run only while both g_bInitialized and g_bActivityCreated
 * are true, are posted to the UI thread and swallow exceptions.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;

import java.util.List;

public class OpenFeintIntegration
{	
	/**
	 * Records whether openFeintInitialize was called, which decides which initialization onCreate
	 * performs.
	 */
	static private boolean g_bInitializeCalled = false;
	/**
	 * Set only by a full initialization that found a context; it gates the dashboard, achievement
	 * and score calls.
	 */
	static private boolean g_bInitialized = false;
	/**
	 * True between onCreate and onDestroy.
	 */
	static private boolean g_bActivityCreated = false;
	
	/**
	 * Defaults that onCreate uses if openFeintInitialize was never called; openFeintInitialize
	 * overwrites them.
	 */
	static private String g_sCachedGameName = "Robinson";
	static private String g_sCachedGameID = "YOUR_OPENFEINT_GAME_ID";
	static private String g_sCachedGameKey = "YOUR_OPENFEINT_GAME_KEY";
	static private String g_sCachedGameSecret = "YOUR_OPENFEINT_GAME_SECRET";

	/**
	 * Initializes with an empty delegate and never sets g_bInitialized, so in this mode the
	 * dashboard, achievement and score calls stay no-ops.
	 */
	private static void openFeintInitializeWithoutUserLogInInternal(final String gameName,final String gameID,final String gameKey,final String gameSecret)
	{
		Context context = BaseIntegration.getContext();
		// Falls back to the activity when no context is available; if both are null, nothing is
		// initialized.
		if (context==null) context = BaseIntegration.getActivity();
		
		if (context!=null)
		{
		  OpenFeintSettings settings = new OpenFeintSettings(gameName, gameKey, gameSecret, gameID); 
		  
		  OpenFeint.initializeWithoutLoggingIn(context, settings, new OpenFeintDelegate() {});
		}
	}
	

	private static void openFeintInitializeInternal(final String gameName,final String gameID,final String gameKey,final String gameSecret)
	{
		Context context = BaseIntegration.getContext();
		if (context==null) context = BaseIntegration.getActivity();
		
		if (context!=null)
		{
		  OpenFeintSettings settings = new OpenFeintSettings(gameName, gameKey, gameSecret, gameID); 
		
		  OpenFeint.initialize(context, settings, new OpenFeintDelegate() 
		  {		  
		    public void userLoggedIn(CurrentUser currentUser) 
		    {
			  if (currentUser!=null)
			  {
			    onPlayerdInfoGot(currentUser.userID(),currentUser.name);
			    
			    // Friends arrive asynchronously after login; native code gets a begin call, one
			    // call per friend, then an end call, and the bracketing marks the complete list.
			    currentUser.getFriends(new User.GetFriendsCB() 
			    {
			      public void onSuccess(List<User> friends) 
			      {
			    	    onBeginAddFriends();
			            for (User u : friends) 
			            {
			            	onFriendInfoGot(u.userID(),u.name);
			            }
			            onEndAddFriends();
			      }
			    });
			  }
		    }
		  });
		  
		  // Suppress notifications for achievement unlocks, leaderboards and high scores.
    	  Notification.setDelegate(new Notification.Delegate() 
		  {
			  public boolean canShowNotification(Notification notification) 
			  {
			      // Achievement success notices are hidden while other achievement notices still
			      // show; leaderboard and high-score notices are always hidden.
			      return ((notification.getCategory() != Notification.Category.Achievement || notification.getType() != Notification.Type.Success) &&
			          notification.getCategory() != Notification.Category.Leaderboard &&
			          notification.getCategory() != Notification.Category.HighScore);
		      }
		  });
    	  
		  g_bInitialized = true;
		}
	}
		
	/**
	 * Called before onCreate, this only caches the values, and onCreate later does the full
	 * initialization with them.
	 */
	public static void openFeintInitialize(final String gameName,final String gameID,final String gameKey,final String gameSecret)
	{			
		g_bInitializeCalled = true;
		
		g_sCachedGameName = gameName;
		g_sCachedGameID = gameID;
		g_sCachedGameKey = gameKey;
		g_sCachedGameSecret = gameSecret;
		
		if (g_bActivityCreated)
		{
		  Activity activity = BaseIntegration.getActivity();
		
		  activity.runOnUiThread(new Runnable() 
		  {		
		    public void run() 
		    {
		      try
		      {
		        openFeintInitializeInternal(gameName,gameID,gameKey,gameSecret);
		      } 
		      catch (Exception e) {}
		    }
		  });
		}
	}
	
	/**
	 * Must run for any OpenFeint setup to happen; exceptions during initialization are silently
	 * dropped.
	 */
	public static void onCreate()
	{
		g_bActivityCreated = true;
		
		try
		{
			if (!g_bInitializeCalled)
			{
				openFeintInitializeWithoutUserLogInInternal(g_sCachedGameName,g_sCachedGameID,g_sCachedGameKey,g_sCachedGameSecret);
			}
			else
			{				
				openFeintInitializeInternal(g_sCachedGameName,g_sCachedGameID,g_sCachedGameKey,g_sCachedGameSecret);
			}
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Clears both flags, so every gated call is a no-op until onCreate runs again.
	 */
	public static void onDestroy()
	{
		g_bActivityCreated = false;
		g_bInitialized = false;
		
		if (!g_bInitialized)
		{
		}
	}
	
	public static void openFeintLaunchDashboard()
	{
		if (g_bInitialized && g_bActivityCreated)
		{
		  Activity activity = BaseIntegration.getActivity();
		  
		  activity.runOnUiThread(new Runnable() 
		  {		
		    public void run() 
		    {
		      try
		      {
		        Dashboard.open();
		      } 
		      catch (Exception e) 
		      {
		    	Log.e("OpenFeintIntegration","Dashboard.open() error");
		      }
		    }
		  });
		}
	}

	/**
	 * Native code hears about the progress only on success; failures and exceptions are dropped.
	 */
	public static void openFeintUpdateAchievementProgress(final String achievementId,final int value)
	{
		if (g_bInitialized && g_bActivityCreated)
		{
		  Activity activity = BaseIntegration.getActivity();
		
		  activity.runOnUiThread(new Runnable() 
		  {		
		    public void run() 
		    {
		      try
		      {
		        new Achievement(achievementId).updateProgression(value, new Achievement.UpdateProgressionCB() 
		        {
		 	        public void onSuccess(boolean newlyUnlocked) 
			        {
			          onAchievementProgressUpdated(achievementId,value);
			        }
		 	        public void onFailure(String s) {}
		 	    });
		      } 
		      catch (Exception e) {}
		    }
		  });
		}
	}
	
	/**
	 * All submit callbacks are empty, so native code is never told whether the score was accepted.
	 */
	public static void openFeintUpdateLeaderboardScore(final String scoreId,final int score)
	{
		if (g_bInitialized && g_bActivityCreated)
		{
		  Activity activity = BaseIntegration.getActivity();
		
		  activity.runOnUiThread(new Runnable() 
		  {		
		    public void run() 
		    {
		      try
		      {
		        new Score(score).submitTo(new Leaderboard(scoreId), new Score.SubmitToCB() 
		        {
		       	    public void onSuccess(boolean newHighScore) {}
		            public void onFailure(String exceptionMessage) {}
		            public void onBlobUploadSuccess() {}
		            public void onBlobUploadFailure(String exceptionMessage) {}
		        });
		      } 
		      catch (Exception e) {}
		    }
		  });
		}
	}
	
	/**
	 * Implemented on the native side; these are called from the OpenFeint callbacks above.
	 */
	native public static void onAchievementProgressUpdated(String achievementId,int value);
	
	native public static void onPlayerdInfoGot(String id,String name);
	
	native public static void onBeginAddFriends();
	
	native public static void onFriendInfoGot(String id,String name);	

	native public static void onEndAddFriends();
}
