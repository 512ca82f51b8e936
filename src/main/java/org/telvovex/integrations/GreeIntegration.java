/*
 * Wraps the Gree platform for the game. It gates itself on device memory, initializes the platform
 * with the game's credentials, and sends the local player and friend list to native code. It also
 * forwards dashboard, achievement and leaderboard calls. onCreate and greeInitialize may come in
 * either order: greeInitialize records its arguments, and whichever arrives second posts
 * greeInitializeInternal to the UI thread. Shared static flags track the request, the activity and
 * readiness. The public actions do nothing unless the platform is ready and the activity exists.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import net.gree.asdk.api.Achievement;
import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.GreePlatformListener;
import net.gree.asdk.api.GreeUser;
import net.gree.asdk.api.Leaderboard;
import net.gree.asdk.api.ui.Dashboard;

import org.apache.http.HeaderIterator;

public class GreeIntegration
{
    final static String TAG = "GreeIntegration";

    /**
     * onCreate enables the integration only when the memory class from CommonUtilites is strictly
     * above this value, so 20 itself disables it.
     */
    static final int MIN_MEMORY_CLASS = 20;
  
    /**
     * Set by greeInitialize so that onCreate can replay a call made before the activity was
     * created.
     */
    private static boolean g_bInitializeCalled = false;
    /**
     * Set only once greeInitializeInternal has reached the platform calls, so later requests do
     * nothing. onDestroy clears it, which allows initialization again.
     */
    private static boolean g_bInitialized = false;
    /**
     * True between onCreate and onDestroy while the integration is enabled. greeInitialize posts
     * work only while it is set.
     */
    private static boolean g_bActivityCreated = false;
    // Arguments of a greeInitialize call made before onCreate, run by onCreate.
    private static String[] g_initializeArgs;
    /**
     * Stored along with g_initializeArgs, so the replay in onCreate repeats the same call.
     */
    private static boolean g_bInitializeLogin;
 
    private static void greeInitializeWithoutUserLogInInternal(String gameName, String gameID, String gameKey, String gameSecret)
    {
    	greeInitialize(gameName, gameID, gameKey, gameSecret, false);
    }

    public static void greeInitialize(String gameName, String gameID, String gameKey, String gameSecret)
    {
    	greeInitialize(gameName, gameID, gameKey, gameSecret, true);
    }
    
    /**
     * Records its arguments every time the integration is enabled, even when the activity does not
     * exist yet. In that case nothing runs until onCreate replays the call.
     */
    public static void greeInitialize(final String gameName, final String gameID, final String gameKey, final String gameSecret, final boolean login)
    {
		if (IntegrationConfig.mGreeIntegrated)
		{
	    	g_bInitializeCalled = true;
	    	g_initializeArgs = new String[] {gameName, gameID, gameKey, gameSecret};
	    	g_bInitializeLogin = login;
	    	
	    	if (g_bActivityCreated)
	    	{
	    		Activity activity = BaseIntegration.getActivity();
	    		activity.runOnUiThread(
						new Runnable() 
						{
							@Override
							public void run() 
							{ 
								try
								{
									// Catches Throwable, so errors from the platform library,
									// including linkage errors, are logged rather than crashing
									// the UI thread.
									greeInitializeInternal(gameName, gameID, gameKey, gameSecret, login);
								}
								catch (Throwable e)
								{
								    Log.e(TAG, "greeInitializeInternal failure", e);
								}
							}
						});
	    	}
		}
    }
    
    private static void greeInitializeInternal(String gameName, String gameID, String gameKey, String gameSecret, boolean login)
    {
		// This guard makes repeated calls harmless once initialization has succeeded.
		if (IntegrationConfig.mGreeIntegrated && !g_bInitialized)
		{
		    Log.d(TAG, "greeInitializeInternal [" + 
		    		gameName + ", " + 
		    		gameID +
		    		"]");

		    // Falls back to the activity when no context is available. If both are null, nothing
		    // is initialized and g_bInitialized stays false, so a later call can retry.
		    Context context = BaseIntegration.getContext();
		    if (context == null)
		    {
		    	context = BaseIntegration.getActivity();
		    }
	
	        if (context != null)
	        {
	    	    // Options passed to the platform: debug builds enable verbose logging and sandbox
	    	    // mode, release builds use production.
	    	    TreeMap<String, Object> options = new TreeMap<String, Object>();
	
	    	    options.put("notificationsAtScreenBottom", true);
	    	    options.put("allowUserOptOutOfGREE", true);
	    	    if (IntegrationConfig.IS_DEBUG)
	    	    {
	    		    options.put("enableLogging", true);
	    		    options.put("logLevel", 100);
	    		    options.put("developmentMode", "sandbox");
	    	    }
	    	    else
	    	    {
	    		    options.put("enableLogging", false);
	    		    options.put("developmentMode", "production");
	    	    }
	
	    	    GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(context, gameID, gameKey, gameSecret, options, IntegrationConfig.IS_DEBUG);
	
	    	    // The listener re-applies the local user on certain platform events; see
	    	    // platformListener.
	    	    GreePlatform.instance().registerTaskEventListener(platformListener);
	
    	        // applyUser runs before the flag is set. A null local user at this point is only
    	        // logged, and initialization still completes.
    	        applyUser(GreePlatform.getLocalUser());
	    	    g_bInitialized = true;
	        }
        }
    }
  

    /**
     * Native methods implemented outside Java. The native library must be loaded before any of
     * them is called, or UnsatisfiedLinkError is thrown.
     */
    public static native void onPlayerdInfoGot(String userID, String userName);
    public static native void onFriendInfoGot(String userID, String userName);
    public static native void onBeginAddFriends();
    public static native void onEndAddFriends();
    public static native void onAchievementProgressUpdated(String achievementID, int progress);

    /**
     * Sends the player to native code, then requests up to 100 friends starting at index 0. The
     * list arrives asynchronously as onBeginAddFriends, then one onFriendInfoGot per friend, then
     * onEndAddFriends.
     */
    protected static void applyUser(GreeUser greeUser)
    {
        Log.v(TAG, "greeUser.applyUser");
  	
	    if (greeUser == null)
	    {
	        Log.d(TAG, "greeUser.applyUser, empty greeUser");
	        return;
	    }
  	
	    onPlayerdInfoGot(greeUser.getId(), greeUser.getDisplayName());
  	
	    // Get user's friends
	    greeUser.loadFriends(0, 100, new GreeUser.GreeUserListener()
	    {
		    @Override
		    public void onSuccess(final int startIndex, final int totalResults, final GreeUser[] friends)
		    {
		        Log.d(TAG, "greeUser.loadFriends() succeeded.");
		        
				onBeginAddFriends();
	
				for (int i=0; i < friends.length; i++)
				{
			        GreeUser u = friends[i];
			        onFriendInfoGot(u.getId(), u.getDisplayName());
			    }
				
				onEndAddFriends();
		    }
  		
		    @Override
		    public void onFailure(final int statusCode, final HeaderIterator headers, final String responseBody)
		    {
		        // On failure native code receives neither the begin nor the end call.
		        Log.e(TAG, "greeUser.loadFriends() failure. " + responseBody);
		    }
	    });
    }
  
    /**
     * Re-applies the local user for event types 6 and 8, which sends the player and friend list to
     * native code again. All other event types are ignored.
     */
    protected static GreePlatformListener.TaskEventListener platformListener = new GreePlatformListener.TaskEventListener()
    {
    	@Override
    	public void onEvent(Map<String, Object> event)
    	{
    		int type = GreePlatformListener.getEventType(event);
    		switch (type)
    		{
    			case 6:
    	        case 8:
    	        	applyUser(GreePlatform.getLocalUser());
    	            break;
    			default:
    		 		break;
    		}
    	}
    };
  
    public static void applicationOnCreate(Application app)
    {
        Log.v(TAG, "applicationOnCreate");
    }
  
    public static void onCreate()
    {
		// This check settles the integration for the run. At memory class 20 or less,
		// mGreeIntegrated is false and the other methods here do nothing.
		IntegrationConfig.mGreeIntegrated = CommonUtilites.getMemoryClass() > MIN_MEMORY_CLASS;
		
		if (IntegrationConfig.mGreeIntegrated)
		{
			// Set before the platform calls, so it stays true even if they throw.
			g_bActivityCreated = true;
			
			try
			{
		        Log.v(TAG, "onCreate");
			    GreePlatform.setDebug(true);
			    GreePlatform.initApplication(BaseIntegration.getActivity().getApplication());
			    GreePlatform.activityOnCreate(BaseIntegration.getActivity(), true);
			}
			catch (Throwable e)
			{
				Log.e(TAG, "onCreate falure", e);
			    e.printStackTrace();
			}
			// Replays a greeInitialize made before onCreate. Because g_bActivityCreated is now
			// true, the replay posts greeInitializeInternal to the UI thread.
			if (g_bInitializeCalled)
			{
				greeInitialize(g_initializeArgs[0], g_initializeArgs[1], g_initializeArgs[2], g_initializeArgs[3], g_bInitializeLogin);
			}
		}
    }
    
	public static void onDestroy()
	{
		if (IntegrationConfig.mGreeIntegrated)
		{
	    	// With both flags cleared, the public actions do nothing until onCreate and a new
	    	// initialization run again.
	    	g_bActivityCreated = false;
	    	g_bInitialized = false;
	    	
	        if (!g_bInitialized)
	        {
	        }
		}
	}
  
    public static void greeLaunchDashboard()
    {
    	// Needs both a completed initialization and a live activity; otherwise the call is ignored
    	// without any report.
    	if (IntegrationConfig.mGreeIntegrated && g_bInitialized && g_bActivityCreated)
    	{
		    final Activity activity = BaseIntegration.getActivity();
		    activity.runOnUiThread(
    				new Runnable() 
    				{
    					@Override
    					public void run() 
    					{ 
    					    try
    					    {
    	    		            Dashboard.launch(activity);
    					    }
    					    catch (Exception e)
    					    {
	    						Log.e(TAG, "Dashboard.launch() error", e);
    					    }
    					}
    				});
    	}
    }
    
    public static void greeUpdateAchievementProgress(final String achievementID, final int value)
    {
    	if (IntegrationConfig.mGreeIntegrated && g_bInitialized && g_bActivityCreated)
    	{
		    final Activity activity = BaseIntegration.getActivity();
		    Log.d(TAG, "greeUpdateAchievementProgress: " + achievementID + ", progress: " + String.valueOf(value));
		    activity.runOnUiThread(
    				new Runnable() 
    				{
    					@Override
    					public void run() 
    					{ 
    					    try
    					    {
					    	    Achievement achievement = new Achievement(achievementID);
					    	    
					    	    // The achievement is unlocked whatever the value. The value only
					    	    // goes back to native code after success: value 50 leads to
					    	    // onAchievementProgressUpdated(id, 50) once the unlock succeeds.
					    	    achievement.unlock(new Achievement.AchievementChangeListener()
            				    {
            					    @Override
            					    public void onSuccess()
            					    {
            						    Log.d(TAG, "achievement.unlock() succeeded.");
            						    
            	        	    	    onAchievementProgressUpdated(achievementID, value);
            					    }
            					
            					    @Override
            					    public void onFailure(final int statusCode, final HeaderIterator headers,
                    String responseBody)
            					    {
            						    Log.e(TAG, "achievement.unlock() failure. " + responseBody);
            					    }
            				    });
    					    }
        				    catch (Exception e)
        				    {
            	                Log.e(TAG, "greeUpdateAchievementProgress failure", e);
        				    }
    					}
    				});
    	}
    }
    
    public static void greeUpdateLeaderboardScore(final String scoreID, final int value)
    {
    	if (IntegrationConfig.mGreeIntegrated && g_bInitialized && g_bActivityCreated)
    	{
    		final Activity activity = BaseIntegration.getActivity();
    		Log.d(TAG, "greeUpdateLeaderboardScore: " + scoreID + ", value: " + String.valueOf(value));
    		activity.runOnUiThread(new Runnable()
        	{
        		@Override
        		public void run()
        		{
    				try
    				{
    				    // The int score is widened to long for the platform call. The result is
    				    // only logged, not reported to native code.
    				    Leaderboard.createScore(scoreID, (long)value, new Leaderboard.SuccessListener()
    				    {
					        @Override
					        public void onSuccess()
					        {
	    		                Log.d(TAG, "Leaderboard.createScore() succeeded.");
					        }
					
					        @Override
					        public void onFailure(final int statusCode, final HeaderIterator headers, final String responseBody)
					        {
	    		                Log.e(TAG, "Leaderboard.createScore() failure. " + responseBody);
					        }
					    });
    				}
    				catch (Exception e)
    				{
	                    Log.e(TAG, "greeUpdateLeaderboardScore failure", e);
    				}
        		}
        	});
    	}
    }
}
