/*
 * Central constants for the library: log tags, the shared-preferences name and mode, a save-data
 * size limit, a version string and HTTP timeout and retry values exposed through static getters.
 * DEBUG_MODE is the one mutable static here; GameCenter.initialize overwrites it according to the
 * server chosen, so its initial true holds only until initialize runs.
 */
package com.skt.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.skt.gamecenter.log.Log;

public class ConfigData {
	/**
	 * 256 * 1024 evaluates to 262,144.
	 */
	public static final int SAVEDATA_MAX_SIZE = 256 * 1024;
	public final static String CONFIG_KEY = "config";
	public static final int CONFIG_MODE = Context.MODE_PRIVATE;

	public static final String TAG_API = "GameCenter_API";
	public static final String TAG_API_MAIN = "GameCenter_Application_API";
	public static final String TAG_API_SUB =  "GameCenter_Game_API";
	public static final String TAG_UI = "GameCenter_UI";
	public static final String TAG_VERIFY = "GameCenter_VERIFY"; 
	
	/**
	 * Kept private and read through getHttpConnectionTimeout; 11 * 1000 gives 11,000, against
	 * 30,000 for the read timeout below.
	 */
	private final static int HTTP_CONNECTION_TIMEOUT = 11 * 1000;
	private final static int HTTP_READ_TIMEOUT = 30 * 1000; 
	private final static int HTTP_RETRY_COUNT = 3;
	private final static int HTTP_RETRY_INTERVAL_SECONDS = 5;
	public static final String LIB_VERSION_NUMBER = "01.06.01";
	
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_KEY_SECRET = "YOUR_CONSUMER_KEY_SECRET";
	
	//내부 개발용
	public static boolean DEBUG_MODE = true;
	
	public static int getHttpRetryCount() {
		return HTTP_RETRY_COUNT;
	}

	public static int getHttpRetryIntervalSeconds() {
		return HTTP_RETRY_INTERVAL_SECONDS;
	}
	
	public ConfigData(){
	}

	/**
	 * Commits through the editor of the "config" preferences file, private to the app, and logs; a
	 * null context makes the call do nothing.
	 */
	public void saveConfig(Context context){
		if(context != null){
			SharedPreferences Pref = context.getSharedPreferences(CONFIG_KEY, CONFIG_MODE);
			SharedPreferences.Editor editor = Pref.edit();
			
			editor.commit();
			Log.i(ConfigData.TAG_API_SUB, "[ConfigData.saveConfig]");
		}
	}

	/**
	 * A null context skips both the preferences lookup and the log line.
	 */
	public void loadConfig(Context context){
		if(context != null){
			context.getSharedPreferences(CONFIG_KEY, CONFIG_MODE);
			
			Log.i(ConfigData.TAG_API_SUB, "[ConfigData.loadConfig] ");
		}
	}

	public static int getHttpConnectionTimeout() {
		return HTTP_CONNECTION_TIMEOUT;
	}
	
	public static int getHttpReadTimeout() {
		return HTTP_READ_TIMEOUT;
	}
	
}
