/*
 * Starts Fiksu tracking from the Application and later uploads purchase events on the UI thread,
 * once applicationOnCreate has been called. Any exception from the tracking library is swallowed.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;

public class FiksuIntegration
{
    /**
     * Set before initialization is attempted, so it stays true even when initialize throws.
     */
    private static boolean m_bStarted = false;

    public static void applicationOnCreate(Application application)
    {
    	m_bStarted = true;
    	
    	try
    	{
    		FiksuTrackingManager.initialize(application);
    	}
    	catch (Exception e)
    	{
    	}
    }

	public static void trackPurchaseEvent(final float price, final String currency)
	{
		if (m_bStarted)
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
								FiksuTrackingManager.uploadPurchaseEvent(BaseIntegration.getContext(), "", price, currency);
							}
							catch (Exception e)
							{
							}
						}
					});
		}
	}
}
