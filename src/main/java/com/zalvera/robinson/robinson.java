/*
 * Main game activity: it loads the native "game" library, shows a GL surface view and forwards
 * each lifecycle callback to the integration helpers. In onCreate, Facebook setup, the crash
 * handler or assert dialog, and the native initMemory all run before super.onCreate. The view and
 * integrations are set up after it. Start, restart and stop also go through robinsonCrashHelper,
 * which counts runs that end without onStop.
 */
package com.zalvera.robinson;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.zalvera.breakpadintergation.CrashHandler;
import com.zalvera.common.AssertDialog;
import com.zalvera.robinson.download.DownloaderClientImpl;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.telvovex.integrations.AppRater;
import org.telvovex.integrations.BaseIntegration;
import org.telvovex.integrations.CommonUtilites;
import org.telvovex.integrations.FacebookIntegration;
import org.telvovex.integrations.IntegrationConfig;

public class robinson extends Cocos2dxActivity {

	private Cocos2dxGLSurfaceView mGLView;
	static {
		// Loaded when the class loads, before any native call such as initMemory.
		System.loadLibrary("game");
	}

	private static final String TAG_PIXAPI = "PixAPI";

	// GCM
	private static final String TAG_GCM = "GCMService";

	// Apps Flyer
	private static final String APPS_FLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FacebookIntegration.onCreate(this, savedInstanceState);

		if( !IntegrationConfig.IS_DEBUG ) {
			CrashHandler.init(this);
			CrashHandler.setApplicationName("com.zalvera.robinson");
			// Release builds register the profile file path with CrashHandler under
			// "user_profile_file".
			CrashHandler.includeFile("user_profile_file", getFilesDir().getAbsolutePath() + "/UserProfile.json");
		}
		if (IntegrationConfig.IS_DEBUG)
		{
			AssertDialog.Init(this);
		}

		try {
			// Runs before super.onCreate. A failure is logged and startup continues.
			initMemory();
		} catch (Exception e) {
			Log.e("RobinsonGAME", "initMemory failed", e);
		}

		super.onCreate(savedInstanceState);
		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);

		// The activity is handed to BaseIntegration before activityOnCreate runs.
		BaseIntegration.setActivity(this);

		mGLView = new Cocos2dxGLSurfaceView(getApplication());
		setContentView(mGLView);

		// To ensure that native has correct width, height
		mGLView.post(new Runnable() {
			@Override
			public void run() {
				// The post runs after layout, so the view reports its real size. The null check
				// covers a view already cleared by onDestroy.
				if (mGLView != null) {
					Cocos2dxActivity.screenHeight = mGLView.getHeight();
					screenWidth = mGLView.getWidth();
				}
			}
		});

		BaseIntegration.activityOnCreate(this);

		// Push registration happens only when IntegrationConfig enables it.
		if(IntegrationConfig.mPushEnabled)
		{
			GCMHelper.register(this, "YOUR_GCM_SENDER_ID", IntegrationConfig.mAppId);
		}
		AppsFlyerLib.sendTracking(this, APPS_FLYER_DEV_KEY);

		AppRater.app_launched(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseIntegration.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookIntegration.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		robinsonCrashHelper.onStart(this);
		BaseIntegration.activityOnStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		robinsonCrashHelper.onRestart(this);
		BaseIntegration.activityOnRestart();
	}

	@Override
	protected void onStop() {
		// Helpers run before super.onStop. onStart and onRestart call the superclass first.
		robinsonCrashHelper.onStop(this);

		DownloaderClientImpl.onActivityStop();
		BaseIntegration.activityOnStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The GL view pauses before the integrations and super.onPause. onResume resumes in the
		// reverse order.
		if (mGLView != null)
			mGLView.onPause();
		BaseIntegration.activityOnPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseIntegration.activityOnResume();
		if (mGLView != null)
			mGLView.onResume();
		DownloaderClientImpl.onActivityResume();
	}

	@Override
	public void onDestroy() {
		Log.w("RobinsonGAME", "Activity destroyed");
		BaseIntegration.activityOnDestroy();
		mGLView = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Native code handles back first. When it returns false, the home screen is brought up
		// instead of finishing the activity.
		if (!CommonUtilites.nativeOnBackPressed()) {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		}
		
	}

	/**
	 * Queues r on the renderer's thread. mGLView is null after onDestroy, so this can't be called
	 * then.
	 */
	public void runOnGlThread(Runnable r) {
		mGLView.getRenderer().queueEvent(r);
	}

	private native void initMemory();
}
