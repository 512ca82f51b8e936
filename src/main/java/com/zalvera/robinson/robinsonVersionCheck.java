/*
 * Keeps the newest known version in the "AvailableVersion" preferences and decides whether to tell
 * the user about it. KnownLastVersion stores the code and name. ShouldNotifyNewVersion compares
 * the stored code with the installed one and with the last one announced. OnNewVersionNotified
 * records the announcement, so the same version is announced only once.
 */
package com.zalvera.robinson;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import org.telvovex.integrations.BaseIntegration;

public class robinsonVersionCheck {
	static final String TAG = "VersionCheck";

	public static void KnownLastVersion(Context ctx, int vcode, String vname) {
		if(ctx == null)
			return;
		SharedPreferences shp = ctx.getSharedPreferences("AvailableVersion",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = shp.edit();
		ed.putInt("versionCode", vcode);
		ed.putString("versionName", vname);
		ed.commit();
		Log.i(TAG, "KnownLastVersion vcode = " + vcode + "  vname = " + vname);
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	private static int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Example: a stored 42 with installed 40 and last 0 gives true. After OnNewVersionNotified,
	 * last becomes 42 and it gives false. A stored 0 means no version is known.
	 */
	public static boolean ShouldNotifyNewVersion() {
		Context ctx = BaseIntegration.getContext();
		if(ctx == null)
			return false;
		SharedPreferences shp = ctx.getSharedPreferences("AvailableVersion",
				Context.MODE_PRIVATE);
		int v = shp.getInt("versionCode", 0);
		int last = shp.getInt("lastVersionCode", 0);
		int curr = getVersionCode(ctx);
		Log.i(TAG, "ShouldNotifyNewVersion v = " + v  + "  last = " + last + "  curr = " + curr);
		return (v != 0 && v > curr && v != last);
	}
	
	public static void OnNewVersionNotified() {
		Context ctx = BaseIntegration.getContext();
		if(ctx == null)
			return;
		SharedPreferences shp = ctx.getSharedPreferences("AvailableVersion",
				Context.MODE_PRIVATE);
		int v = shp.getInt("versionCode", 0);
		// Nothing is recorded when no version is stored.
		if(v == 0)
			return;
		SharedPreferences.Editor ed = shp.edit();
		ed.putInt("lastVersionCode", v);
		ed.commit();
	}
	
	/**
	 * Returns 0 when there is no context or no version has been stored.
	 */
	public static int GetNewVersion() {
		Context ctx = BaseIntegration.getContext();
		if(ctx == null)
			return 0;
		SharedPreferences shp = ctx.getSharedPreferences("AvailableVersion",
				Context.MODE_PRIVATE);

		return shp.getInt("versionCode", 0);
	}
}
