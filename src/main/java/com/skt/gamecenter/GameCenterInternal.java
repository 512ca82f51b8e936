/*
 * Keeps one process-wide instance that holds the game ID, the server number, the logged-in user
 * and a shared-preferences store, and answers device, package and network queries for the rest of
 * the library. initialize must run first: it builds the instance on the first call, resets the
 * image cache, stores the game ID and server, and only then sets the init flag. The static helpers
 * all read getInstance() and need it to be non-null. Login data comes in through setLoginUser or
 * the broadcast path, is written to preferences, and is cleared by currentUserLogout. Activity
 * launches and UI work are posted to a Handler made in the constructor, and HTTP calls go to the
 * shared HttpManager.
 */
package com.skt.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.skt.gamecenter.common.UserDao;
import com.skt.gamecenter.dataset.CurrentUser;
import com.skt.gamecenter.db.SharedPreferencesManager;
import com.skt.gamecenter.env.DeviceInfo;
import com.skt.gamecenter.log.Log;
import com.skt.gamecenter.net.ClientReceiver;
import com.skt.gamecenter.net.HttpManager;
import com.skt.gamecenter.util.StringUtility;
import com.skt.gamecenter.util.Utility;
import com.tgcp.presence.PresenceLogin;

import java.util.HashMap;
import java.util.List;

public class GameCenterInternal
{
    /**
     * Server selector given to initialize; it is kept only in memory and read back through
     * getServer.
     */
    private int gcServer;
    /**
     * Written by setGameId, but getGameId reads the preference copy, not this field.
     */
    private String gcGameID;
    
    /**
     * False while initialize runs and true once it has finished; isGameCenterLibraryInit reports
     * it.
     */
    static boolean isLibraryInit = false;
    
    /**
     * Set by the constructor and never cleared, so later initialize calls reuse the first instance
     * and its Context.
     */
    private static GameCenterInternal sInstance = null;
    
    private Context mContext;
    public Handler mMainThreadHandler;
    
    private CurrentUser mCurrentUser;
    public HttpManager mHttpManager = null;
    
    /**
     * SDK level parsed from the string constant Build.VERSION.SDK; isAboveEclair compares against
     * it.
     */
    private static final int VERSION = Integer.valueOf(Build.VERSION.SDK);
    
    public static String[] addCreateAccountInfo;
    
    private static DeviceInfo di;

    /**
     * Replaced with an empty map on every initialize call, so cached bitmaps do not survive a
     * re-initialize.
     */
    public static HashMap<String,Bitmap> downloadImageCache;
    
    private String nateBuddyList = null;
    
    protected int m_phoneUSIMState = TelephonyManager.SIM_STATE_UNKNOWN ;
    
    /**
     * Flag that callers set through setIsSetUserInfo to record whether SetUserInfo has already
     * been called once.
     */
    private boolean isSetUserInfo = false;
    public PresenceLogin presence = null;
    
    public SharedPreferencesManager pref;
    
    /**
     * Holder for setObjectData and getObjectData; nothing in this class reads its contents.
     */
    Object objectData = null;

    /**
     * Entry point that must run before any other call. On a repeated call the existing instance
     * and its original Context stay in place and ctx is ignored, but the game ID and server are
     * overwritten.
     */
    public static void initialize(Context ctx, String GCID, int iServer)
    {
        Log.i("GameCenter_Game_API", "[GameCenterInternal.initialize] GCID=" + GCID + ", iServer=" + iServer + ", Context=" + ctx);
        Log.i("GameCenter_Game_API", "[GameCenterInternal.initialize] api_version_number=01.06.01");
        
        // Cleared first so the library reports itself as not ready while setup is still running.
        GameCenterInternal.isLibraryInit = false;
        
        if (null == sInstance) {
            sInstance = new GameCenterInternal(ctx);
        }
        
        downloadImageCache = new HashMap<String,Bitmap>();
        
        GameCenterInternal gci = GameCenterInternal.getInstance();
        if (gci != null) {
            gci.setGameId(GCID);
            gci.setServer(iServer);
        }
        
        Log.i("GameCenter_Game_API", "[GameCenterInternal.initialize] Initialize Success.");
        
        GameCenterInternal.isLibraryInit = true;
    }
    
    /**
     * Assigns sInstance before anything else so getInstance works from here on. The Handler is
     * built without a Looper argument, so it binds to the calling thread's Looper, and that thread
     * must have one. All later posts therefore run on the thread that first called initialize.
     */
    private GameCenterInternal(Context ctx) {
        GameCenterInternal.sInstance = this;
        
        mContext = ctx;
        pref = SharedPreferencesManager.getInstance(getContext());
        
        mMainThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("GameCenter_Game_API", "[GameCenterInternal.initialize] mMainThreadHandler.handleMessage");
            }
        };
    }
    
    /**
     * Stores the ID both in the field and in preferences, and only the preference value is read
     * back.
     */
    private void setGameId(String GCID)
    {
        this.gcGameID = GCID;
        pref.putGameId(GCID);
    }    
    
    /**
     * These getters read preferences, so they can return values saved in an earlier run before
     * this run has set them.
     */
    public String getGameId() { return pref.getGameId(); }    
    public String getGameName() { return pref.getGameName(); }
    public String getGameAid() { return pref.getGameAid(); }
    
    private void setServer(int iServer)
    {
        this.gcServer = iServer;
    }
    
    public int getServer() { return this.gcServer; }

    /**
     * Returns false if any listed activity is missing, if its configChanges is anything other than
     * exactly keyboardHidden|orientation, if a needed permission is absent, or if the package
     * cannot be found. For example, keyboardHidden|orientation|screenSize fails because the flags
     * are compared with ==, not as a mask.
     */
    private static boolean validateManifest(Context ctx)
    {
        boolean bValidateManifest = true;
        /**
         * Check that the correct activities/configuration options have been set
         * in AndroidManifest.xml
         */
        // Check Permissions here
        final String[] neededPermissionInfo =
        { "android.permission.INTERNET" };
        PackageManager packageManager = ctx.getPackageManager();
        
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            String[] neededActivityInfo =
            { "com.skt.gamecenter.oauth.NateOnActivity" };
            for (String n : neededActivityInfo) {
                boolean configured = false;
                for (ActivityInfo ai : packageInfo.activities) {
                    if (!ai.name.equals(n))
                        continue;
                    if (ai.configChanges == (ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION)) {
                        configured = true;
                        break;
                    }
                    else {
                        Log.v("GameCenter_Game_API",
                                "[GameCenterInternal.validateManifest] correct configuration.");
                        return false;
                    }
                }
                if (!configured) {
                    Log.v("GameCenter_Game_API",
                            "[GameCenterInternal.validateManifest] correct configuration.");
                    return false;
                }
            }
            
            for (String n : neededPermissionInfo) {
                // Any single missing permission ends the check with false.
                if (Utility.noPermission(n, ctx, packageManager))
                    return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            bValidateManifest = false;
            Log.e("GameCenter_Game_API", "[GameCenterInternal.validateManifest] Couldn't find PackageInfo.");
        }
        
        return bValidateManifest;
    }
    
    /**
     * True when some active network reports itself connected; no request is sent to the server.
     */
    public boolean isServerReachable()
    {
        ConnectivityManager conMan = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }
    
    /**
     * Launches the intent later on the handler's thread. NEW_TASK is added because the launch goes
     * through a Context rather than an Activity, and Android requires a new task in that case.
     */
    public void submitIntent(final Intent intent)
    {
        Runnable r = new Runnable() {
            public void run() {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GameCenterInternal.this.getContext().startActivity(intent);
            }
        };
        
        mMainThreadHandler.post(r);
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Threading behavior here
    /**
     * Posts the specified action to the event queue of the UI thread.
     * 
     * @param action the action to run on the UI thread
     */
    public final void runOnUiThread(Runnable action)
    {
        // Always queues the action, even when the caller is already on the handler's thread, so it
        // runs after this method returns.
        mMainThreadHandler.post(action);
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public CurrentUser getCurrentUser()
    {
        return mCurrentUser;
    }
    
    /**
     * Login state is only whether mCurrentUser is set; setLoginUser sets it and currentUserLogout
     * or currentUserReset clear it.
     */
    public boolean isUserLogin()
    {
        return getCurrentUser() != null;
    }
    
    public boolean isAutoLogin()
    {
        return pref.getAutoLogin();
    }
    
    public String getAutoLoginId()
    {
        return pref.getLoginEmail();
    }
    
    public String getAutoLoginPwd()
    {
        return pref.getLoginPassword();
    }
    
    public String getNickName()
    {
        return pref.getNickName();
    }
    
    /**
     * SetUserInfo기능이 최초 콜링되었는지 체크
     */
    public boolean setIsSetUserInfo( boolean setB ){
        // Returns the value passed in, so callers can set the flag and test it in one expression.
        isSetUserInfo = setB;
        return setB;
    }
    
    public boolean getIsSetUserInfo(){
        return isSetUserInfo;
    }
   
    /**
     * Replaces any existing user object with a new one, saves the credentials, token, game name,
     * game aid and nickname to preferences, and then starts loading the profile.
     */
    public void setLoginUser(String email, String passwd, String nickName, boolean autologin, String loginToken, String GCID, String gameName, String gameAid)
    {
        mCurrentUser = new CurrentUser();
        
        mCurrentUser.setLoginInfo(email, passwd, nickName, autologin); 
        
        pref.putLoginEmail(email);
        pref.putLoginPassword(passwd);
        pref.putAutoLogin(autologin);
        pref.putLoginToken(loginToken);
        pref.putGameName(gameName);
        pref.putGameAid(gameAid);
        pref.putNickName(nickName);
        
        // Called last, after the user object and preferences are in place, to fetch the rest of
        // the profile.
        getUserInfo();
    }
    
    /**
     * Only the stored token changes; the in-memory user and other preferences stay as they are.
     */
    public void setReLoginUser(String loginToken) {
    	pref.putLoginToken(loginToken);
    }
    
    public void getUserInfo() {
  	  UserDao.getUserInfo(CurrentUser.email);
    }
    
    /**
     * Needs a logged-in user: if setLoginUser has not run, or a logout or reset has run since,
     * mCurrentUser is null and this throws NullPointerException.
     */
    public void setUserInfo(String mdn, String imageType, String imageUrl, String imageGameName,
    						String imageDesc, String imageDate, String invitationFlag,
    						String nation, String sex, String birth, String comment) {
        mCurrentUser.setUserInfo(mdn, imageType, imageUrl, imageGameName,
        							imageDesc, imageDate,invitationFlag,
        							nation, sex, birth, comment);
    }
    
    public void setModifyUserInfo(String passwd, String nickName) {
    	// An empty or null password leaves the saved one unchanged; the nickname goes only to the
    	// in-memory user, not to preferences.
    	if (!StringUtility.isEmpty(passwd)) {
    		pref.putLoginPassword(passwd);
    	}
        mCurrentUser.setModifyUserInfo(passwd, nickName);
    }
    
    /**
     * otherLogin must be non-null because equals is called on it. With "Y" every stored
     * credential, the auto-login flag and all tokens are wiped. With any other value, the tokens
     * are still wiped, but the email, password and login token survive when auto-login is on.
     */
    public void currentUserLogout( String otherLogin )
    {
        mCurrentUser = null;
        
        if( otherLogin.equals("Y") ){
            pref.putLoginEmail("");
            pref.putLoginPassword("");
            pref.putAutoLogin(false);
            pref.putLoginToken("");

            // 토큰 삭제
            pref.putNateOnToken("");
            pref.putNateOnTokenSecret("");
        }
        else{
            //일반 로그아웃인 경우에는 자동 로그인 설정일 경우 로그인 이메일은 유지
            if( !pref.getAutoLogin() ){
                pref.putLoginEmail("");
                pref.putLoginPassword("");
                pref.putLoginToken("");
            }
	        // 토큰 삭제
            pref.putNateOnToken("");
            pref.putNateOnTokenSecret("");
        }    
    }
    
    /**
     * Drops only the in-memory user; everything saved in preferences stays.
     */
    public void currentUserReset() {
        mCurrentUser = null;
    }
    
    public boolean isSetFirstUserGame() {
    	return pref.getFirstGameSet();
    }
    
    public String getLoginToken() {
        return pref.getLoginToken();
    }
    
    private static boolean isAboveEclair()
    {
        return VERSION >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    /**
     * Return current device MDN
     * 
     * @return MDN
     */
    private static String getMDN()
    {
        // Builds a new DeviceInfo on each call and overwrites the static di with it.
        GameCenterInternal gci = GameCenterInternal.getInstance();
        di = new DeviceInfo(gci.getContext());

        String phoneNumber = di.getPhoneNumber();
        return phoneNumber;
    }
    /**
     * Return current device's resolution and density.
     * 
     * @return the resolution information
     */
    private static String getScreenInfo()
    {
        DisplayMetrics metrics = Utility.getDisplayMetrics();

        // With a 480x800 screen and density 1.5 this yields "480x800 (1.500000 dpi)"; the number
        // is the density scale factor.
        return String.format("%dx%d (%f dpi)", metrics.widthPixels, metrics.heightPixels,
                metrics.density);
    }
    /**
     * Return current device's Locale
     * 
     * @return the complete language and country information
     */
    public static String getLocale()
    {
        GameCenterInternal gci = GameCenterInternal.getInstance();
        Context ctx = gci.getContext();
        // Returns only the three-letter country code, for example "KOR" for a ko_KR locale.
        return ctx.getResources().getConfiguration().locale.getISO3Country();
    }

    /**
     * Return current device's Model.
     * 
     * @return the model name
     */
    private static String getModelString()
    {
        // For example, product "abc" and model "XYZ" give "p(abc)/m(XYZ)".
        return "p(" + android.os.Build.PRODUCT + ")/m(" + android.os.Build.MODEL + ")";
    }

    /**
     * Return current device OS versions.
     * 
     * @return the version information
     */
    private static String getOSVersionString()
    {
        String version = "v" + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + ")";
        return version;
    }

    public int getResource(String resourceName)
    {
        String packageName = getContext().getPackageName();
        // With a null type, resourceName must carry its type, as in "string/app_name". Android
        // returns 0 when no such resource exists.
        return getContext().getResources().getIdentifier(resourceName, null, packageName);
    }

    public static String getRString(int id)
    {
        GameCenterInternal gci = GameCenterInternal.getInstance();
        Context ctx = gci.getContext();
        return ctx.getResources().getString(id);
    }

    /**
     * Builds a new map on each call with the keys mdn, locale, screen_resolution, os and hardware;
     * each value is read fresh from the device.
     */
    public HashMap<String, Object> getDeviceInfo()
    {
        HashMap<String, Object> device = new HashMap<String, Object>();
        device.put("mdn", getMDN());
        device.put("locale", getLocale());
        device.put("screen_resolution", getScreenInfo());
        device.put("os", getOSVersionString());
        device.put("hardware", getModelString());

        return device;
    }
    
    public boolean getUSIMStateCheck()
    {
        GameCenterInternal gci = GameCenterInternal.getInstance();
        TelephonyManager tm = (TelephonyManager) gci.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Any state other than ABSENT counts as present, including UNKNOWN and the PIN-locked
        // states.
        return tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
    
    /**
     * 친구목록을 저장
     */
    public void setBuddyList(String buddyList)
    {
        // A null argument is ignored, so the previously stored list is kept.
        if (buddyList != null) {
            Log.d("GameCenter_Game_API", "[GameCenterInternal.getBuddyList] buddyList = " + buddyList);
            nateBuddyList = buddyList;
        }
    }
    
    /**
     * 친구목록을 스트링으로 Return
     */
    public String getBuddyList()
    {
        return nateBuddyList;
    }
    
    /**
     * Object형 데이터를 보관할 때 사용 
     */
    public void setObjectData(Object dt) { objectData = dt; }
    
    public Object getObjectData() { return objectData; }
    
    public boolean isGameCenterLibraryInit() { return GameCenterInternal.isLibraryInit; }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static GameCenterInternal getInstance()
    {
        return sInstance;
    }
    
    public Context getContext()
    {
        return mContext;
    }
    
    public String getPackageName()
    {
        return mContext.getPackageName();
    }
    
    /**
     * 패키지 이름을 기반으로 해당 애플리케이션이 존재하는지 확인
     * 
     * @return true - 해당 애플리케이션 존재
     *           false - 해당 애플리케이션 미존재
     */
    public static boolean isApplicationByPackageName(String packageName)
    {
        boolean isValue = false;

        // The empty check runs before trimming, so " abc " matches the installed package "abc",
        // while null or "" returns false without querying the package manager.
        if (packageName != null && !packageName.equals("")) {
            GameCenterInternal gci = GameCenterInternal.getInstance();
            Context ctx = gci.getContext();

            PackageManager pm = ctx.getPackageManager();
            // Scans the full installed-application list on each call and stops at the first exact
            // match.
            List<ApplicationInfo> appList = pm.getInstalledApplications(0);

            int nSize = appList.size();
            for (int i = 0; i < nSize; i++) {
                ApplicationInfo app = appList.get(i);

                if (app.packageName.equals(packageName.trim())) {
                    isValue = true;
                    break;
                }
            }

        }
        return isValue;
    }
    
    /**
     * 해당 애플리케이션에 게임정보를 전달하면서 호출
     */
    public static void invokeApplication(Activity activity, String targetPackageName, String targetActivityName, String gamePackageName)
    {
        GameCenterInternal gci = GameCenterInternal.getInstance();
        gci.getContext();
        Intent intent = null;
        
        intent = new Intent();
        
        intent.setClassName(targetPackageName, targetActivityName);

        intent.putExtra("TSGC_GAME_PACKAGE_NAME", gamePackageName);
        intent.putExtra("TSGC_GAME_ID", gci.getGameId());
        
        activity.startActivityForResult(intent, 920110);
    }
    
    public static boolean isTstoreShop()
    {
        boolean value = false;
        
        GameCenterInternal gci = GameCenterInternal.getInstance();
        Context ctx = gci.getContext();
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        int nSize = appList.size();
        for (int i = 0; i < nSize; i++) {
            ApplicationInfo app = appList.get(i);
            // Matches when the fixed string appears anywhere in a package name, not just when the
            // names are equal.
            if (app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                value = true;
                break;
            }
        }
        
        return value;
    }
    
    public static void invokeTstoreShop(String pid)
    {
        GameCenterInternal gci = GameCenterInternal.getInstance();
        Context ctx = gci.getContext();
        // The pid is rewritten before use; if the store package is absent, requestCollaboration
        // returns null and nothing is started.
        String checkString = validatePid(pid);
        
        Intent intent = requestCollaboration(ctx, checkString);
        // Without the store app there is no intent to start.
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * PID의 앞 두 자리를 "00"으로 바꾼 값을 반환
     */
    public static String validatePid( String pid ){
        
        Log.i("GameCenter_Game_API", "[GameCenterInternal.validatePid] pid = " + pid);
	    
	    String str = pid;
	    
	    if( pid != null && pid.length() >= 3){
	        str = "00" + pid.substring(2);

	        Log.d("GameCenter_Game_API", "[GameCenterInternal.validatePid] str = " + str);
	    }
	    
	    return str;
    }
    
    
    /**
     * getLaunchIntentForPackage returns null unless the target package is installed and has a
     * launcher entry, and in that case null is returned here as well. Otherwise the intent is
     * retargeted to a fixed class and action, and the product path is attached as bytes in the
     * platform default charset; for example, "00345" becomes "PRODUCT_VIEW/00345/0".
     */
    private static Intent requestCollaboration(Context context, String strProductID ) {
        Intent intent = null;

        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
            if(intent != null){
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
	            intent.setAction("COLLAB_ACTION");
	            intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + strProductID + "/0").getBytes());
	            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            }
    	}

        return intent;
    }
    
    /**
     * 클라이언트 http Request 기능 2가지.. ( hash, json )
     */
    public void httpRequest(ClientReceiver receiver, int index, HashMap<String, String> paramMap) 
    {
        Log.i("GameCenter_Game_API", "[GameCenterInternal.httpRequest]");
        
        mHttpManager = HttpManager.getInstance();
        mHttpManager.getUrlContent(receiver, index, paramMap);
    }
    
    /**
     * Same as the map overload, but the parameters are sent as a prebuilt JSON string.
     */
    public void httpRequest(ClientReceiver receiver, int index, String paramMap) 
    {
        Log.i("GameCenter_Game_API", "[GameCenterInternal.httpRequest] for JSON Parameter");
        
        mHttpManager = HttpManager.getInstance();
        mHttpManager.getUrlContentForJSON(receiver, index, paramMap);
    }
    
    public void cancelRequest() {
        Log.i("GameCenter_Game_API", "[GameCenterInternal.cancelRequest]");
        
        // The reference is cleared afterwards, so a second cancel does nothing until the next
        // httpRequest.
        if ( mHttpManager != null)
            mHttpManager.cancelRequest();
        
        mHttpManager = null;
    }
    
    /**
     * Writes only to preferences and creates no CurrentUser, so isUserLogin is not affected. The
     * email is written last.
     */
    public void setLoginInfoForBroadcast( String loginId, String loginPw, String loginToken, boolean autoLogin, String nickName ) {
        Log.d("GameCenter_Game_API", "[GameCenterInternal.setLoginInfoForBroadcast]");
        
        pref.putLoginPassword(loginPw);
        pref.putAutoLogin(autoLogin);
        pref.putLoginToken(loginToken);
        pref.putNickName(nickName);
        
        pref.putLoginEmail(loginId);
    }
}
