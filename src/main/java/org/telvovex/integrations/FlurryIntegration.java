/*
 * Starts a Flurry session only after both StartSession and startSessionCPP have been called, in
 * either order. It also buffers one event's parameters between LogFlurryEventBegin and
 * LogFlurryEventEnd. The event state is static and shared, so one event must end before the next
 * begins.
 */
package org.telvovex.integrations;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryIntegration
{
	private static boolean isSessionStarted = false;
	private static boolean mSessionStartedCPP = false;
	private static boolean mSessionStartedJava = false;
	private static String mAppId = "";
	private static Map<String, String> parameters = new HashMap<String, String>();
	private static String eventName = "";

	public static void StartSession(String appId)
	{
		mAppId = appId;
		mSessionStartedJava = true;
		
		// The session starts here only when startSessionCPP came first; otherwise startSessionCPP
		// starts it later.
		if (mSessionStartedCPP)
		{
			startSessionPure();
		}
	}
	
	public static void StopSession()
	{
		mSessionStartedJava = false;
		
		if (isSessionStarted)
		{
			try
			{
				FlurryAgent.onEndSession(BaseIntegration.getContext());
			}
			catch (Exception e)
			{
			}
			isSessionStarted = false;
		}
	}
	
	private static void startSessionPure()
	{
		try
		{
			FlurryAgent.onStartSession(BaseIntegration.getContext(), mAppId);
			isSessionStarted = true;
		}
		catch (Exception e)
		{
		}
	}
	
	public static void startSessionCPP()
	{
		mSessionStartedCPP = true;
		
		// isSessionStarted keeps a second startSessionCPP call from opening another session.
		if (mSessionStartedJava && !isSessionStarted)
		{
			startSessionPure();
		}
	}

	public static void LogFlurryEventBegin(String _eventName)
	{
		// Replaces the map rather than clearing it, dropping the parameters of any event not yet
		// ended.
		parameters = new HashMap<String, String>();
		eventName = _eventName;
	}
	
	public static void LogFlurryEventAddIntParam(String name, int value)
	{
		parameters.put(name, Integer.toString(value));
	}

	public static void LogFlurryEventAddStringParam(String name, String value)
	{
		parameters.put(name, value);
	}

	public static void LogFlurryEventEnd()
	{
		// Events ended while no session is running are dropped.
		if (isSessionStarted)
		{
			FlurryAgent.logEvent(eventName, parameters);
		}
	}
}
