/*
 * Counts starts per app version in the activity's private preferences to detect runs that ended
 * without onStop. onStart stores isCrashed + 1, and onStop resets the stored count to 0. A nonzero
 * isCrashed therefore means earlier starts never reached onStop. For example, two such runs in a
 * row leave 2.
 */
package com.zalvera.robinson;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class robinsonCrashHelper {

	public static final String KEY = "APP_CRASH_COUNTER_KEY";
	public static final String VERKEY = "APP_CRASH_VERSION_KEY";
	public static int isCrashed = 0;
	public static int savedIsCrashed = 0;
	public static boolean isRunning = false;
	private static int thisVersionCode = 0;

	private static int getVersionCode(Activity act) {
		int versionCode = 0;
		try {
			versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void onStart(Activity act) {
		SharedPreferences sp = act.getPreferences(Activity.MODE_PRIVATE);
		// After onRestart, isRunning is already true. The zeroed stored count isn't re-read, and
		// isCrashed keeps the value saved at onStop.
		if (!isRunning) {
			int lastVersion = sp.getInt(VERKEY, 0);
			thisVersionCode = getVersionCode(act);
			// A version change resets the count, so a count from an older build is discarded.
			if (lastVersion == thisVersionCode) {
				isCrashed = sp.getInt(KEY, 0);
			} else {
				isCrashed = 0;
			}
		}

		SharedPreferences.Editor ed = sp.edit();
		if (ed != null) {
			ed.putInt(VERKEY, thisVersionCode);
			ed.putInt(KEY, isCrashed + 1);
			ed.commit();
		}
		isRunning = true;
	}

	public static void onRestart(Activity act) {
		isCrashed = savedIsCrashed;
		isRunning = true;
	}

	public static void onStop(Activity act) {
		savedIsCrashed = isCrashed;
		isRunning = false;

		SharedPreferences sp = act.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		if (ed != null) {
			ed.putInt(VERKEY, thisVersionCode);
			ed.putInt(KEY, 0);
			ed.commit();
		}
	}
}
