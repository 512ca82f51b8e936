/*
 * Loads the Heyzap library on the UI thread when a session starts. Check-in messages are posted
 * only after that load has returned without an exception.
 */
package org.telvovex.integrations;

import android.app.Activity;

import com.heyzap.sdk.HeyzapLib;

public class HeyzapIntegration
{
	private static boolean g_bStarted = false;

	public static void StartSession()
	{
	    // Heyzap
		Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(
				new Runnable() 
				{
					@Override
					public void run() 
					{ 
					    try
					    {
			    			// Cleared first so that a failed reload leaves posting disabled; it is
			    			// set again only after load returns.
			    			g_bStarted = false;
		    				HeyzapLib.load(BaseIntegration.getActivity(), false);
		    				g_bStarted = true;
					    }
					    catch(Exception e)
					    {
					    }
					}
				});
	}
	
	public static void postOnWallCustomMessage(final String msg)
	{
        // g_bStarted is written on the UI thread, so a call made right after StartSession may
        // still see false and drop the message.
        if(g_bStarted)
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
						        HeyzapLib.checkin(BaseIntegration.getActivity(), msg);
						    }
						    catch (Exception e)
						    {
						    }
						}
					});
        }
	}
}
