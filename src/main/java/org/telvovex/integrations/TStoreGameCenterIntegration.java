/*
 * Bridges the game to the T Store Game Center: init sets up the SDK, offers to install T Store or
 * Game Center through dialogs, registers a login receiver and starts login, and later calls post
 * leaderboard scores and achievements. Every public action returns at once unless
 * IntegrationConfig.mGameCenterIntegrated is set. UI work is posted to the current activity's UI
 * thread and is skipped when BaseIntegration has no activity. Score and achievement results arrive
 * asynchronously at the shared listener, which only logs them. The receiver is shared static state
 * that init registers and done() unregisters, so done() belongs after init.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;
import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.LoginInfoReceiver;
import com.skt.gamecenter.common.AchievementManager;
import com.skt.gamecenter.common.LeaderBoardManager;
import com.skt.gamecenter.dataset.ResponseValueData;
import com.skt.gamecenter.net.ClientReceiver;

public class TStoreGameCenterIntegration {
 	//---- Game Center ---------------------------------------------------
    private static final String GCID = "YOUR_GAME_CENTER_ID";
    private static final String productName = "robinson";
	private static final int serverType = 2;
	
	/**
	 * Created once when the class loads; init registers this same instance and done() unregisters
	 * it, so both calls must see this one object.
	 */
	private static final BroadcastReceiver receiver = new LoginInfoReceiver(GCID);
	/**
	 * Shared by giveAchievement and updateLeaderboardScore; their results are delivered to
	 * listener rather than returned.
	 */
	private static final AchievementManager achievementManager = new AchievementManager();
	private static final LeaderBoardManager leaderboardManager = new LeaderBoardManager();
	
	
	/**
	 * Posts the score on the UI thread as a decimal string under the auto-login id, with an empty
	 * last argument; for example, a score of 1500 is sent as "1500". Nothing is sent when the
	 * integration is off or there is no activity, and the caller gets no result back.
	 */
	public static void updateLeaderboardScore(final String leaderboardId, final int score)
	{
		if (!IntegrationConfig.mGameCenterIntegrated)
			return;

		Activity activity = BaseIntegration.getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
			public void run()
			{
				try {
					// getAutoLoginId is read when the runnable executes, not when
					// updateLeaderboardScore was called.
					leaderboardManager.setPoint(listener, GameCenter.getAutoLoginId(), GCID, leaderboardId, 
							String.valueOf(score), "");
				} catch (com.skt.gamecenter.exception.IllegalArgumentException e) {
					Log.e("TStoreGameCenter", e.getMessage());
					e.printStackTrace();
				}
		   }
		   });
	}

	public static boolean isAuthorized()
	{
		// True only when the integration is enabled and the SDK reports an auto-login session; the
		// activity is not checked.
		return IntegrationConfig.mGameCenterIntegrated && GameCenter.isAutoLogin();
	}
	
	public static boolean isGameCenterAvailable()
	{
		return IntegrationConfig.mGameCenterIntegrated;
	}
	
	/**
	 * Takes its arguments but sends nothing; achievements can only be granted whole, through
	 * giveAchievement.
	 */
	public static void updateAchievementProgress(String achievementId, String percent)
	{
		Log.d("TStoreGameCenter", "updateAchievementProgress isn't supported");
	}
	
	public static void giveAchievement(final String achievementId)
	{
		if (!IntegrationConfig.mGameCenterIntegrated)
			return;

		Activity activity = BaseIntegration.getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
			public void run()
			{
				try {
					// Every achievement is sent with the same fixed last argument, "0".
					achievementManager.setAchivement(listener, GameCenter.getAutoLoginId(), GCID, achievementId, "0");
				} catch (com.skt.gamecenter.exception.IllegalArgumentException e) {
					Log.e("TStoreGameCenter", e.getMessage());
					e.printStackTrace();
				}
			}});
	}

	
	/**
	 * Inside the runnable, GameCenter.initialize runs before any install check or login call.
	 */
	public static void init()
	{
		if (!IntegrationConfig.mGameCenterIntegrated)
			return;

		final Activity activity = BaseIntegration.getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
			public void run()
			{
				//---- Game Center ---------------------------------------------------
				GameCenter.initialize(activity, GCID, serverType);
				//---- Game Center ---------------------------------------------------
				String need_install_gc_loc;
				String need_install_tstore_loc;
				String need_install_gc_title_loc;
				String need_install_tstore_title_loc;
				String yes;
				String no;
				
				// If resolving or loading any of the six strings fails, for example because a
				// resource name is missing, the catch block switches all six to the English
				// defaults together. The dialogs therefore never mix localized and default text.
				try {
					int gcMessageId = ResourceUtils.string("need_install_gc");
					int tstoreMessageId = ResourceUtils.string("need_install_tstore");
					int gcTitleId = ResourceUtils.string("game_center");
					int tstoreTitleId = ResourceUtils.string("tstore");
					int yes_id = ResourceUtils.string("promt_exit_yes");
					int no_id = ResourceUtils.string("promt_exit_no");
					
					need_install_gc_loc = activity.getString(gcMessageId);
					need_install_tstore_loc = activity.getString(tstoreMessageId);
					need_install_gc_title_loc = activity.getString(gcTitleId);
					need_install_tstore_title_loc = activity.getString(tstoreTitleId);
					yes = activity.getString(yes_id);
					no = activity.getString(no_id);
				} catch (Exception e){
					Log.w("TStoreGameCenter", "Oops, resource not found, set to default", e);
					need_install_gc_loc = "Game Center is not installed. Would you like to install it?";
					need_install_tstore_loc = "T Store is not installed. Would you like to install it?";
					need_install_gc_title_loc = "Game Center";
					need_install_tstore_title_loc = "T Store";
					yes = "Yes";
					no = "No";
				}
				// Any return value other than -1 shows the T Store install dialog and stops there,
				// without registering the receiver or starting login; only -1 leads to the login
				// path. Choosing No just closes the dialog.
				if (GameCenter.checkInstalledTstore() != -1) {
					AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle(need_install_tstore_title_loc)
					.setMessage(need_install_tstore_loc)
					.setPositiveButton(yes, mDownloandTStoreListener)
					.setNegativeButton(no, null).create();
					dialog.show();
				} else {
					IntentFilter filter = new IntentFilter("com.skt.skaf.OA00273701.action.SEND_LOGIN_INFO");
					// The receiver is registered only on this branch.
					activity.registerReceiver(receiver,  filter);
					
					// Login starts only when there is no auto-login session. A result of -1 is
					// logged, 1 offers the Game Center download, and any other value is ignored.
					if (!GameCenter.isAutoLogin()) {
						int ret = GameCenter.invokeGameCenterLogin(activity, GCID, serverType, productName );
						if (ret == -1){
							Log.d("TStoreGameCenter", "login form opened");
						}else if (ret == 1){  		//Game Center 신규 설치가 필요 할 때
							AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle(need_install_gc_title_loc)
							.setMessage(need_install_gc_loc)
							.setPositiveButton(yes, mDownloandGameCenterListener)
							.setNegativeButton(no, null).create();
							dialog.show();
						}
					}
				}
			}});
	}

	// 실행 중인 엑티비티에서 GC를 사용했을경우 application이 종료할 경우에 반드시 호출 해야 한다.
	public static void done()
	{
		if (!IntegrationConfig.mGameCenterIntegrated)
			return;

		final Activity activity = BaseIntegration.getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
			public void run()
			{
				activity.unregisterReceiver(receiver);
			}});
	}
	
	/**
	 * Uses the same string lookup and English fallback as init, but for only the four Game Center
	 * strings. It neither calls initialize nor registers the receiver.
	 */
	public static void showLoginForm()
	{
		if (!IntegrationConfig.mGameCenterIntegrated)
			return;

		final Activity activity = BaseIntegration.getActivity();
		if (activity != null)
			activity.runOnUiThread(new Runnable() {
			public void run()
			{
				String need_install_gc_loc;
				String need_install_gc_title_loc;
				String yes;
				String no;
				
				try {
					int gcMessageId = ResourceUtils.string("need_install_gc");
					int gcTitleId = ResourceUtils.string("game_center");
					int yes_id = ResourceUtils.string("promt_exit_yes");
					int no_id = ResourceUtils.string("promt_exit_no");
					
					need_install_gc_loc = activity.getString(gcMessageId);
					need_install_gc_title_loc = activity.getString(gcTitleId);
					yes = activity.getString(yes_id);
					no = activity.getString(no_id);
				} catch (Exception e){
					Log.w("TStoreGameCenter", "Oops, resource not found, set to default", e);
					need_install_gc_loc = "Game Center is not installed. Would you like to install it?";
					need_install_gc_title_loc = "Game Center";
					yes = "Yes";
					no = "No";
				}
				int ret;
				
				// 이미 로그인 상태일 경우에는 리더보드 항목으로 진입한다.
				if (!GameCenter.isAutoLogin()) {
					// A return of 1, from either the login or the leaderboard call, shows the same
					// Game Center download dialog; any other value is ignored.
					ret = GameCenter.invokeGameCenterLogin(activity, GCID, serverType, productName);
					if (ret == 1) {
						AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle(need_install_gc_title_loc)
						.setMessage(need_install_gc_loc)
						.setPositiveButton(yes, mDownloandGameCenterListener)
						.setNegativeButton(no, null).create();
						dialog.show();
					}
				} else {
					ret = GameCenter.invokeGameCenterLeaderBoard(activity, GCID, serverType, productName);
					if (ret == 1) {
						AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle(need_install_gc_title_loc)
						.setMessage(need_install_gc_loc)
						.setPositiveButton(yes, mDownloandGameCenterListener)
						.setNegativeButton(no, null).create();
						dialog.show();
					}
				}
			}});
}
	
	
	
	//---- Game Center Utility Functions ---------------------------------------------------
	// Request 28 = achievement set, 33 = leaderboard set point; "0000" = success
	static ClientReceiver listener = new ClientReceiver() {
		// Changes no state and only logs. For request 28 with a success code, it logs success when
		// an activity exists and the failure message otherwise; other codes for 28 log nothing.
		// For 33, it logs nothing without an activity, and otherwise logs success or error by
		// result code. Other request ids are ignored.
		public void onResponseData(int iRequestId, String iResultCode, String iErrorText,
				ResponseValueData iDataSet) {
			if (iRequestId == 28) {
					if ("0000".equals(iResultCode)) {
						
						Activity activity = BaseIntegration.getActivity();
						if (activity != null) {

							Log.d("TStoreGameCenter", "Achievement registration is successful");

						} else {
							Log.d("TStoreGameCenter", "Achievement registration is failed");
						}
					}
			} else if (iRequestId == 33) {
					final int nRequestId = iRequestId;
					final String resultCode = iResultCode;
					
					Activity activity = BaseIntegration.getActivity();
					if (activity == null)
						return;
					if ("0000".equals(resultCode)) {
						if (nRequestId == 33) {
							Log.e("TStoreGameCenter", "ranking successfull");
						}
					} else {
						Log.e("TStoreGameCenter", "ranking error");
					}
			}
		}
	};

	/**
	 * Positive button of init's T Store dialog; it starts the download only if an activity still
	 * exists, and dismisses the dialog either way.
	 */
	static private DialogInterface.OnClickListener mDownloandTStoreListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.i("TStoreGameCenter", "Download T-Store");
			Activity activity = BaseIntegration.getActivity();
			if (activity != null)
			{	
				GameCenter.invokeTstoreDownload(activity );
			}
			dialog.dismiss();
		}
	};

	/**
	 * Shared by every Game Center install dialog; unlike the T Store listener, it does not need an
	 * activity.
	 */
	static private DialogInterface.OnClickListener mDownloandGameCenterListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Log.i("TStoreGameCenter", "Download Game Center");
			GameCenter.invokeGameCenterDownload();
			dialog.dismiss();
		}
	};	
	//---- Game Center Utility Functions end -----------------------------------------------	
	
}
