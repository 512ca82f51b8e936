/*
 * Static helpers connect a native game layer to Android services: device and app identity,
 * progress and alert dialogs, email and clipboard intents, local notifications, storage paths,
 * preferences and image download. Most methods reach the platform through BaseIntegration's
 * current activity or context, so that must be set before they run. init builds the two shared
 * progress dialogs that the show/hide pairs reuse, and done tears them down, after which those
 * pairs do nothing. UI work is posted with runOnUiThread, and dialog button results return to
 * native callbacks on the GL thread when the activity is a robinson. Several getters cache their
 * first result in static fields, with null or 0 meaning not yet computed.
 */
package org.telvovex.integrations;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvera.robinson.helpdesk.HelpdeskActivity;
import com.zalvera.robinson.robinson;
import com.zalvera.robinson.robinsonCrashHelper;
import com.zalvera.robinson.robinsonVersionCheck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class CommonUtilites
{
    private static final String EXP_PATH         = "/Android/obb/";
    public static final String TAG               = "CommonUtilites";
    
    /**
     * When set to a non-null value, getAccountIds returns it directly instead of querying the
     * account manager.
     */
    public static String       userId            = null;
    /**
     * Cache for getAppVersion; null means the package has not been queried yet, and a failed
     * lookup leaves it null so the next call retries.
     */
    public static String       appVersion        = null;
    /**
     * Cache for supportedProfileVersion; 0 means not yet derived from the version name.
     */
    public static int          profileVersion    = 0;
    /**
     * Cache for getMemoryClass; 0 means the activity manager has not been asked yet.
     */
    public static int          memoryClass       = 0;
    /**
     * Created by init and cleared by done; the show and hide helpers return silently while these
     * are null.
     */
    private static ProgressDialog progressDialog = null;
    private static ProgressDialog progressDialogCancellable = null;
    /**
     * The spinner currently attached by showSmallProgressDailog, or null when none is shown; only
     * touched on the UI thread.
     */
    private static ProgressBar progressSmall = null;

    /**
     * Implemented in native code; the dialog click handlers below call alertDialogResponse and
     * alertDialogQuestionResponse on the GL thread.
     */
    public static native boolean nativeOnBackPressed(); 
    public static native void alertDialogResponse();
    public static native void alertDialogQuestionResponse(int answer);
    public static native String getLocalizableString(String tag);
    public static native void showNoty(String text);
    public static native void registerPushId(String id);    
    public static native void surveyComplete(String json);
      
    /**
     * Must run before any show or hide call, because those helpers do nothing while the dialogs
     * are null. Each dialog is built in its own try block, so a failure creating the first still
     * lets the second be built.
     */
    public static void init() {
       final Context context  = BaseIntegration.getContext();
       final Activity activity = BaseIntegration.getActivity();
       try {
	       // The full-screen dialog is not cancelable, so the user cannot dismiss it with the back
	       // key; only hideFullScreenProgressDailog or done removes it.
	       progressDialog = new ProgressDialog(context);
	       progressDialog.setOwnerActivity(activity);
	       progressDialog.setCancelable(false);
	       progressDialog.setIndeterminate(true);
	       progressDialog.setMessage("Loading...");
       } catch (Exception ex) {
    	   Log.e("mygame", ex.toString());
       }
       try {
    	   progressDialogCancellable = new ProgressDialog(context);
    	   progressDialogCancellable.setOwnerActivity(activity);
	       // Unlike the full-screen dialog, this one can be dismissed with the back key.
	       progressDialogCancellable.setCancelable(true);
	       progressDialogCancellable.setIndeterminate(true);
	       progressDialogCancellable.setMessage("Please wait...");
        } catch (Exception ex) {
     	   Log.e("mygame", ex.toString());
        }
    }
    
    /**
     * Releases both dialogs and nulls the fields; a later show or hide becomes a no-op until init
     * runs again.
     */
    public static void done()
    {
    	if (progressDialog != null)
    	{
    		try {
    			// Errors from hide or dismiss are logged and the field is still cleared, so done
    			// can be called more than once.
    			progressDialog.hide();
    			progressDialog.dismiss();
    		} catch (Exception ex) {
    			Log.e("mygame", ex.toString());    		
    		}
    		progressDialog = null;
    	}
    	if (progressDialogCancellable != null)
    	{
    		try {
    			progressDialogCancellable.hide();
    			progressDialogCancellable.dismiss();
    		} catch (Exception ex) {
    			Log.e("mygame", ex.toString());
    		}
    		progressDialogCancellable = null;
    	}
    }
    
    /**
     * Posts the show to the UI thread; the dialog reference is captured now, so a later done that
     * nulls the field does not stop an already posted show.
     */
    private static void showProgressDailog(final ProgressDialog dlg)
    {
    	if (dlg == null)
    		return;
    	 Activity activity = BaseIntegration.getActivity();
    	activity.runOnUiThread(new Runnable() { 
            public void run() { 
            	try {
            		dlg.show();
            	} catch (Exception ex) {
            		Log.e("mygame", ex.toString());
            	}
            } 
        }); 
    }
    private static void hideProgressDailog(final ProgressDialog dlg)
    {
    	if (dlg == null)
    		return;
    	Activity activity = BaseIntegration.getActivity();
    	activity.runOnUiThread(new Runnable() { 
            public void run() { 
            	try {
            		dlg.hide();
            	} catch (Exception ex) {
            		Log.e("mygame", ex.toString());
            	}
            }
        });
    }
    
    public static void openUrl(String url)
    {
        Activity activity = BaseIntegration.getActivity();
        
        final Intent intent;
        
        if (url.toLowerCase().startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
        } else {
            intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        activity.startActivity(intent);
    }

    /**
     * Returns true only when an active network exists and reports both available and connected;
     * any exception, including a missing permission, yields false.
     */
    public static boolean checkInternetConnection() {
        boolean connected = false;
        Activity activity = BaseIntegration.getActivity();
        try {
            ConnectivityManager conMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null && conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
        }
        return connected;
    }
    
    public static void showFAQPage(String faqPage, int posX, int posY, int width, int height)
    {
    	FaqIntegration.showFAQPage(faqPage, posX, posY, width, height);
    }
    
    public static void hideFAQPage()
    {
    	FaqIntegration.hideFAQPage();
    }

    /**
     * Prefers the telephony device id, prefixed "sim", and treats null, empty, "0" or fifteen
     * zeros as unusable. In that case it tries the Wi-Fi MAC address, prefixed "mac" when
     * non-empty. For example a MAC of "02:00:aa" becomes "mac02:00:aa".
     */
    public static String getDeviceId() {
        String id = null;
        Activity activity = BaseIntegration.getActivity();
        boolean bInvalidId = true;
        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                id = telephonyManager.getDeviceId();
                bInvalidId = (id == null);
                if (!bInvalidId) {
                    bInvalidId = ((id.length() == 0) || id.equals("000000000000000") || id.equals("0"));
                }
                if(!bInvalidId) {
                    id = "sim" + id;
                }
            } catch (Exception ex) {
                Log.e("mygame", ex.toString());
            }
        }
        // Fall back to the Wi-Fi MAC address when no usable telephony id exists
        if (bInvalidId) {
            try {
                WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    try {
                        if (wm.getConnectionInfo() != null) {
                            id = wm.getConnectionInfo().getMacAddress();
                            if (id != null && id.length() != 0) {
                                id = "mac" + id;
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("mygame", ex.toString());
                    }
                }
            } catch (Exception ex) {
            }
        }
        // A null id from either source is returned as an empty string, so callers never receive
        // null.
        if (id == null) id = "";
        return id;
    }
    
    public static String getDeviceModel() {
        String id = Build.MODEL;
        // An empty model string is replaced by a readable placeholder so the value is never blank
        // in reports.
        if (id.length() == 0) 
            id = "Unknown Device";    
        return id;
    }
    
    /**
     * The version name is cached after the first successful lookup; on NameNotFoundException an
     * "Error: " message is returned and nothing is cached.
     */
    public static String getAppVersion() {
        if (appVersion == null)
        {
	    	Activity activity = BaseIntegration.getActivity();
	        PackageInfo packageInfo;
	        try {
	            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	            return "Error: " + e.getMessage();
	        }
	        appVersion = packageInfo.versionName;        	
        }
        return appVersion;
    }

    public static int getMemoryClass()
    {
    	// The memory class from ActivityManager (the per-app heap limit in megabytes) is queried
    	// once and then served from the static field.
    	if (memoryClass == 0)
    	{
        	ActivityManager activityManager = (ActivityManager)BaseIntegration.getContext()
        			.getSystemService(Context.ACTIVITY_SERVICE);
        	Log.d(TAG, "MEMORY CLASS: " + activityManager.getMemoryClass());
        	memoryClass = activityManager.getMemoryClass();
    	}
    	
    	return memoryClass;
    }
    
    /**
     * Not cached, unlike getAppVersion; returns 0 if the package cannot be found.
     */
    public static int getVersionCode() {
    	Activity activity = BaseIntegration.getActivity();
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        return packageInfo.versionCode;
    }
    
    /**
     * Requires the version name to start with two dot-separated integers, otherwise parsing
     * throws. For "1.5.2" this gives 1*10000 + 5 + 1000000 = 1010005, which is then cached.
     */
    public static int supportedProfileVersion() {
        if(profileVersion == 0)
        {
            String ver = getAppVersion();
            String[] fields = ver.split("\\.");
            int d1 = Integer.parseInt(fields[0]);
            int d2 = Integer.parseInt(fields[1]);
            profileVersion = d1 * 10000 + d2 + 1000000;
        }
        return profileVersion;
    }

    public static String getOSVersion() {
        String id = Build.VERSION.RELEASE;
        if (id.length() == 0) 
            id = "Unknown Device";    
        return id;
    }

    /**
     * Without a preset userId, joins the names of all accounts of type "com.google" with single
     * spaces, e.g. two accounts a and b give "a b". The result is not cached, and an exception
     * returns whatever was joined so far.
     */
    public static String getAccountIds() {
     	if (userId != null) {
    		return userId;
    	} else {
	        String out = "";
	        try {
	            Activity activity = BaseIntegration.getActivity();
	            AccountManager manager = AccountManager.get(activity);
	            if (manager != null) {
	                Account[] accounts = manager.getAccountsByType("com.google");
	                for (Account account : accounts) {
	                    if (out.length() != 0) out += " "; 
	                    out += account.name;
	                }
	            }
	            
	        } catch (Exception e) {
	        }
	        return out;
    	}
    }
    
    /**
     * The builder is set up on the calling thread, but the dialog is created and shown on the UI
     * thread. The dialog cannot be cancelled, so the single button is the only way out.
     */
    public static void showAlertDialog(final String title, final String message, final String choice) {
    	final Activity activity = BaseIntegration.getActivity();
    	final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(title);
        builder.setMessage(message);
        
        builder.setCancelable(false);
        builder.setNeutralButton(choice, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                // Only a robinson activity can forward the click to native code; with any other
                // activity the button just closes the dialog.
                if (activity instanceof robinson) {
                      ((robinson) activity).runOnGlThread(new Runnable() {
                                  @Override
                                  public void run() {
                                           alertDialogResponse();
                                      }
                      });
                 }
               
           }
        });
        activity.runOnUiThread(new Runnable() { 
            public void run() { 
                try {
            	    AlertDialog alert = builder.create();
            	    alert.setOwnerActivity(activity);
            	    alert.show();
                } catch (Exception ex) {
                    Log.e("mygame", ex.toString());
                }
            } 
        });
    }
    private static native void nativeStopGoToFriends();
    /**
     * Same flow as showAlertDialog, but with two buttons: accept reports 0 and deny reports 1 to
     * alertDialogQuestionResponse, always on the GL thread.
     */
    public static void showAlertDialogQuestion(final String title, final String message, final String acceptChoice, final String denyChoice) {
        final Activity activity = BaseIntegration.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(acceptChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (activity instanceof robinson) {
                      ((robinson) activity).runOnGlThread(new Runnable() {
                           @Override
                           public void run() {
                                alertDialogQuestionResponse(0);
                           }
                     });
                 }
            }
        });
        builder.setNegativeButton(denyChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (activity instanceof robinson) {
                    ((robinson) activity).runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialogQuestionResponse(1);
                        }
                    });
                 }
            }
        });
        
        activity.runOnUiThread(new Runnable() { 
            public void run() { 
                try {
                    AlertDialog alert = builder.create();
                    alert.setOwnerActivity(activity);
                    alert.show();
                } catch (Exception ex) {
                    Log.e("mygame", ex.toString());
                }
            } 
        });
    }
    
	/**
	 * These four wrappers choose which shared dialog to show or hide; both dialogs come from init.
	 */
	public static void showFullScreenProgressDailog()
	{
		showProgressDailog(progressDialog);
	}
	public static void hideFullScreenProgressDailog()
	{
		hideProgressDailog(progressDialog);		
	}
	public static void showCancellableProgressDailog()
	{
		showProgressDailog(progressDialogCancellable);
	}
	public static void hideCancellableProgressDailog()
	{
		hideProgressDailog(progressDialogCancellable);		
	}

	/**
	 * A small spinner over the game at posX, posY (pixels from the top left), on the UI thread.
	 * Showing it again moves it; hiding removes it.
	 */
	public static void showSmallProgressDailog(final int posX, final int posY)
	{
		final Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Removing any previous spinner first keeps at most one attached, which is why
					// a repeated show moves it rather than adding a second.
					removeSmallProgress();
					progressSmall = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
					progressSmall.setIndeterminate(true);
					FrameLayout.LayoutParams prms = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
					prms.leftMargin = posX;
					prms.topMargin = posY;
					activity.addContentView(progressSmall, prms);
				} catch (Exception ex) {
					Log.e("mygame", ex.toString());
				}
			}
		});
	}
	public static void hideSmallProgressDailog()
	{
		BaseIntegration.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				removeSmallProgress();
			}
		});
	}
	/**
	 * Detaches the spinner from whatever parent holds it and clears the field; must run on the UI
	 * thread because it changes the view tree.
	 */
	private static void removeSmallProgress()
	{
		if (progressSmall != null && progressSmall.getParent() != null) {
			((ViewGroup) progressSmall.getParent()).removeView(progressSmall);
		}
		progressSmall = null;
	}
    
	/**
	 * The task is always moved to the background. With allProcess, the activity is finished and
	 * the crash helper's onStop runs before the process is killed, since nothing after killProcess
	 * executes.
	 */
	public static void closeApplication(boolean allProcess)
	{
        Activity activity = BaseIntegration.getActivity();
        activity.moveTaskToBack(true);
        if(allProcess){
            activity.finish();
            robinsonCrashHelper.onStop(activity);
            android.os.Process.killProcess(android.os.Process.myPid());            
        }
	}

	/**
	 * Opens a chooser for a plain-text email whose body is the localized message followed by a
	 * block of device id, model, app version, OS version and user id. Building the body runs on
	 * the UI thread, and any failure, for example from getUserId, is logged and no chooser
	 * appears.
	 */
	public static void showEmailDailog(final String email)
	{
        final Activity activity = BaseIntegration.getActivity();
        activity.runOnUiThread(new Runnable() { 
            public void run() 
            {
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    final String[] recipients = new String[] { email };

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, CommonUtilites.getLocalizableString("send_email_subject"));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, CommonUtilites.getLocalizableString("send_email_msg") 
                     + "\n=============================================\nDevice ID: " + getDeviceId() 
                     + "\nDevice Model: " + getDeviceModel() 
                     + "\nApp Version: " + getAppVersion()
                     + "\nOS Version: " + getOSVersion() 
                     + "\nUserID: " + getUserId()
                     + "\n=============================================\n");
                    emailIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (Exception ex) {
                    Log.e("mygame", ex.toString());
                }
            } 
        });
    }	
	
	/**
	 * Same message layout as showEmailDailog, but the subject comes from the given localization
	 * tag and the file at filename is attached as a file Uri in EXTRA_STREAM.
	 */
	public static void showSendProfileDialog(final String filename, final String email, final String subjectTag)
	{
	   final Activity activity = BaseIntegration.getActivity();
       activity.runOnUiThread(new Runnable() { 
           public void run() 
           {
               try {
                   final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                   final String[] recipients = new String[] { email };
                   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                   emailIntent.putExtra(Intent.EXTRA_SUBJECT, CommonUtilites.getLocalizableString(subjectTag));
                   emailIntent.putExtra(Intent.EXTRA_TEXT, CommonUtilites.getLocalizableString("send_email_msg") 
                     + "\n=============================================\nDevice ID: " + getDeviceId() 
                     + "\nDevice Model: " + getDeviceModel() 
                     + "\nApp Version: " + getAppVersion()
                     + "\nOS Version: " + getOSVersion() 
                     + "\nUserID: " + getUserId()
                     + "\n=============================================\n");
                   emailIntent.setType("text/plain");
                   Uri uri = Uri.fromFile(new File(filename));
                   emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    
                   activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
               } catch (Exception ex) {
                    Log.e("mygame", "showSendProfileDialog failed", ex);
               }
           } 
       });		
	}
	
	/**
	 * On success returns the encrypted text's bytes plus one trailing 0 byte. If encryption
	 * throws, the plain input's bytes are returned with no trailing 0. Bytes use the platform
	 * default charset.
	 */
	public static byte[] encryptString(String str, String key)
	{
		try
		{
			String result = AESCryptoHelper.encrypt(key, str);
			byte[] res = result.getBytes();
			// Null-terminated copy for the native side
			byte[] ret_res = new byte[res.length+1];
			System.arraycopy(res, 0, ret_res, 0, res.length);
			ret_res[res.length] = 0;
			return ret_res;
		}
		catch (Exception e)
		{
		}
		return str.getBytes();
	}
	
	/**
	 * Unlike encryptString, the result carries no trailing 0 byte; on any failure the input's own
	 * bytes are returned unchanged.
	 */
	public static byte[] decryptString(String str, String key)
	{
		try
		{
			String result = AESCryptoHelper.decrypt(key, str);
			return result.getBytes();
		}
		catch (Exception e)
		{
		}
		return str.getBytes();
	}
	
	
	public static String getCountryCode()
	{
		// "US" is kept only when reading the locale throws; a locale without a country returns an
		// empty string.
		String result = "US";
		try
		{
			result = BaseIntegration.getContext().getResources().getConfiguration().locale.getCountry();
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	/**
	 * Unlike getAppVersion, reads the package each time and falls back to "1.0" when there is no
	 * context or the lookup fails.
	 */
	public static String getVersionName()
	{
		String versionName = "1.0";

		Context context = BaseIntegration.getContext();
		if(context != null)
		{
			try 
			{
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pinfo.versionName;
			}
			catch (Exception e)
			{
			}
		}
		
		return versionName;
	}
	
	/**
	 * The request code 192000+notifyId makes each notifyId map to one PendingIntent, so scheduling
	 * the same id replaces the earlier alarm. Any existing alarm is cancelled first, and a new one
	 * is set only when the offset exceeds one second: offsetSeconds 0 or 1 just cancels.
	 */
	public static void addLocalNotification(int notifyId, String msg, String payload, int offsetSeconds)
	{
		// Multiplying by a long literal keeps large second counts from overflowing int arithmetic.
		long offsetMillis = offsetSeconds*1000L;
			try
			{
				Intent intent = new Intent(BaseIntegration.getContext(),NotificationReceiver.class);
				intent.putExtra("notify_message", msg);
				intent.putExtra("notify_id", notifyId);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseIntegration.getContext(),192000+notifyId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
				
				AlarmManager am = (AlarmManager)BaseIntegration.getActivity().getSystemService(Context.ALARM_SERVICE);
				am.cancel(pendingIntent);
				if(offsetMillis > 1000 )
				{
					// RTC_WAKEUP uses wall-clock time and wakes the device, so the alarm fires at
					// now plus the offset even while asleep.
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + offsetMillis, pendingIntent);
				}
			}
			catch (Exception e)
			{
			}
	}
	
	/**
	 * Clears notifications already posted by the app; alarms scheduled by addLocalNotification are
	 * left in place.
	 */
	public static void cancelAllLocalNotifications() 
	{
		try
		{
			NotificationManager mNotificationManager = (NotificationManager)BaseIntegration.getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		} catch (Exception ex) {
			Log.e("mygame", ex.toString());
		}
	}
	
	/**
	 * Asks the backup service to schedule a backup, but only when backups are enabled in
	 * IntegrationConfig and BaseIntegration supplies a BackupManager; otherwise it only logs.
	 */
	public static void notifyDataChanged() {
		Log.d("AndroidBackup", "Data changed notification received");
		if (IntegrationConfig.BACKUP_ENABLED) 
		{
			BackupManager backupManager = BaseIntegration.getBackupManager();
			if( backupManager != null )
			{
				backupManager.dataChanged();
			}
			else
			{
			       Log.w("AndroidBackup", "BackupManager is null");
			}
		}
		else
		{
			Log.d("AndroidBackup", "BackupManager is disabled");
		}		
	}
	
	/**
	 * Counts read-only media as available; any exception gives false.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean ret = false;
		try{
			String state = Environment.getExternalStorageState();
			ret = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		} catch (Exception ex) {
			
		}
		return ret;
	}
	
	/**
	 * Only fully mounted media counts as writable; read-only media returns false.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns an empty string when the external files directory is missing, as when storage is
	 * unmounted, or when the lookup throws.
	 */
	public static String getExternalFilesStoragePath() {
	    Activity activity = BaseIntegration.getActivity();
		String path = "";
		try {
		File extFileDir = activity.getExternalFilesDir(null);
		if(extFileDir != null) {
			path = extFileDir.getAbsolutePath();
		}
		} catch(Exception ex) {
			
		}
	    return path;
	}

	public static String getInternalFilesStoragePath() {
	    Activity activity = BaseIntegration.getActivity();
		String path = "";
		try {
			File intFileDir = activity.getFilesDir();
			if(intFileDir != null) {
				path = intFileDir.getAbsolutePath();
			}
		} catch(Exception ex) {
			
		}
		// If getFilesDir gave nothing, builds the conventional path from the data directory, e.g.
		// "/data" and package com.x give "/data/data/com.x/files".
		if(path.equals("")) {
			String rootPath = "/data";
			File dataDir = Environment.getDataDirectory();
			if(dataDir != null) {
				rootPath = dataDir.getAbsolutePath();
			}			
			String packageName = activity.getPackageName();
			path = rootPath+"/data/"+packageName+"/files";
		}
	    return path;
	}

	
	/**
	 * The APK location comes from ApplicationInfo.sourceDir; an empty string means the lookup
	 * failed.
	 */
	public static String getApkPath() {
		String apkFilePath = "";
		try {
			Activity activity = BaseIntegration.getActivity();
			String packageName = activity.getPackageName();
		    PackageManager packMgmr = activity.getApplication().getPackageManager();
		        if(packMgmr!=null)
		        {
		            ApplicationInfo appInfo = packMgmr.getApplicationInfo(packageName, 0);
		            if(appInfo!=null) {
			            apkFilePath = appInfo.sourceDir;

		            }
		        }
		} catch(Exception ex) {
			
		}
		return apkFilePath;
	}

    /**
     * Compares the start of the APK path with the data directory path: "/data/app/x.apk" against
     * "/data" gives true, while "/mnt/asec/x/pkg.apk" gives "/mnt/" and false. When the paths
     * cannot be compared, the answer is true only if no external storage is available. Any
     * exception, such as an APK path shorter than the data path, leaves the default true.
     */
    public static boolean isAppInatalledToInternalStorage(){
        boolean res = true;
        
        Activity activity = BaseIntegration.getActivity();
        String packageName = activity.getPackageName();
        try{
            PackageManager packMgmr = activity.getApplication().getPackageManager();
            if(packMgmr!=null)
            {
                ApplicationInfo appInfo = packMgmr.getApplicationInfo(packageName, 0);
                if(appInfo!=null){
                    String apkFilePath = appInfo.sourceDir;
                    
                    File dataDir = Environment.getDataDirectory();
                    if(dataDir != null) {
                        String dataFilePath = dataDir.getAbsolutePath();
                        String firstPath = apkFilePath.substring(0, dataFilePath.length());
                        res = dataFilePath.equals(firstPath);
                    } else {
                        if(!isExternalStorageAvailable()) {
                            res = true;
                        } else {
                            res = false;
                        }
                    }
                } else {
                    if(!isExternalStorageAvailable()) {
                        res = true;
                    } else {
                        res = false;
                    }
                }
            } else {
                if(!isExternalStorageAvailable()) {
                    res = true;
                } else {
                    res = false;
                }
                
            }
        } catch(Exception ex) {
            
        }
            
        return res;
    }
	
	/**
	 * Builds the expected OBB path, e.g. external root + "/Android/obb/com.x/main.41.com.x.obb"
	 * when no version code is given. obbModBeta 1 selects "patch" instead of "main". Returns the
	 * path only if the file exists, and "" otherwise.
	 */
	static String getAPKExpansionFile(int obbModBeta, int expMainVersionCode)
	{
		// The Amazon market build flag skips the lookup entirely.
		if (IntegrationConfig.IS_AMAZON_MARKET) return "";
		String result = "";

		try
		{
			Context ctx = BaseIntegration.getContext();
			int mainVersion = (expMainVersionCode > 0)?expMainVersionCode:41;
			String type = "main";
			String packageName = ctx.getPackageName();

			if (obbModBeta == 1)
			{
				type = "patch";
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File root = Environment.getExternalStorageDirectory();
				File obbDir = new File(root.toString() + EXP_PATH + packageName);
				// A missing per-package OBB directory means no expansion file, so the file check
				// is skipped.
				if ((!obbDir.exists()) || (mainVersion <= 0)) {
					return "";
				}

				String strMainPath = obbDir + File.separator + type + "." + mainVersion + "." + packageName + ".obb";
		
				File main = new File(strMainPath);
				
				if (main.isFile())
				{
					result = strMainPath;
				} else {
					result = "";
				}
			} else {
				result = "";
			}
		} catch (Exception ex) {
			result = "";
		}

		return result;
	}
	
	/**
	 * Measures the current time as seconds from the start of a week with Sunday counted as day 8,
	 * then subtracts it from seven days. For example Friday (6) at 12:00 gives 6*86400 + 43200 =
	 * 561600, and 604800 - 561600 = 43200.
	 */
	public static double getSecondsFromNowToSaturday()
	{
		Calendar cal = Calendar.getInstance();
		long seconds = cal.get(Calendar.DAY_OF_WEEK);
		
		if ( seconds == Calendar.SUNDAY )
		{
			seconds = 8;
		}
		seconds = seconds * 60 * 60 * 24;
		seconds += cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
		seconds += cal.get(Calendar.MINUTE) * 60;
		seconds += cal.get(Calendar.SECOND);
		
		seconds = 60 * 60 * 24 * 7 - seconds;
		
		return seconds;
	}
	
	/**
	 * Saturday counts as day 0, and the current position is subtracted from two days. For example
	 * Sunday (1) at 06:00 gives 86400 + 21600 = 108000, and 172800 - 108000 = 64800, the seconds
	 * until Monday 00:00.
	 */
	public static double getSecondsFromNowToMonday()
	{
		Calendar cal = Calendar.getInstance();
		long seconds = cal.get(Calendar.DAY_OF_WEEK);
		
		if ( seconds == Calendar.SATURDAY )
		{
			seconds = 0;
		}
		seconds = seconds * 60 * 60 * 24;
		seconds += cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
		seconds += cal.get(Calendar.MINUTE) * 60;
		seconds += cal.get(Calendar.SECOND);
		
		seconds = 60 * 60 * 24 * 2 - seconds;
		
		return seconds;
	}
	/**
	 * In the pure build a fixed marker is returned. Otherwise the first 8 characters of the
	 * AppMetr app id are joined with the AppMetr user id, e.g. "abcdefgh123" gives "abcdefgh:"
	 * plus the user id. An app id shorter than 8 characters throws.
	 */
	public static String getUserId()
	{
		return IntegrationConfig.IS_PURE?"WTF??PURE":IntegrationConfig.mAppMetrAppId.substring(0, 8) + ":" + RobinsonAppMetr.getUserId();
	}
	
	/**
	 * The clipboard write is posted to the UI thread and stores plain text only; failures are
	 * logged.
	 */
	public static void copyToClipboard(final String data)
	{
		Activity activity = BaseIntegration.getActivity();	    
        activity.runOnUiThread(new Runnable() { 
            public void run() 
            {
                try {
                    ClipboardManager clipboard = 
                    		(ClipboardManager) BaseIntegration.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(data);
                } catch (Exception ex) {
                    Log.e("mygame",ex.toString());
                }
            } 
        });
	}
	
	public static int getCrashNumber()
	{
		return robinsonCrashHelper.isCrashed;
	}
	
	/**
	 * Returns 0 unless ShouldNotifyNewVersion is true; otherwise reads the new version and then
	 * calls OnNewVersionNotified before returning it.
	 */
	public static int getNewVersionNumber()
	{
		int result = 0;
        
        if (robinsonVersionCheck.ShouldNotifyNewVersion())
        {
			result = robinsonVersionCheck.GetNewVersion();
			robinsonVersionCheck.OnNewVersionNotified();
        }
		
		return result;
	}
	
	/**
	 * Starts from the display density relative to 160 dpi, kept at 1 for lower densities, scales
	 * it by the screen diagonal clamped to 5-8 inches over 5, divides by 1.75, and caps the result
	 * at the screen's size relative to 800x480. Example: 1280x720 at 320 dpi gives density 2,
	 * diagonal about 4.59 clamped to 5, so 2*1/1.75 = 1.143, under the cap min(1.6, 1.5) = 1.5.
	 */
	static float getDevicePPIScaleFactor()
	{
		float appScaleFactor = 1.0f;
		
		Activity activity = BaseIntegration.getActivity();
  	  	DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
  	  	float pixelsPerInch = (float)Math.sqrt(metrics.xdpi*metrics.ydpi)/160.0f;
  	  	
  	  	if (!(pixelsPerInch <= 1.0f))
  	  	{
  	  		appScaleFactor = pixelsPerInch;
  	  	}
		int smallDeviceWidth = 5;
		int bigDeviceWidth = 8;
		
		// Screen diagonal in inches, clamped to [5, 8]
		float widthInches = (float)metrics.widthPixels/metrics.xdpi;
		float heightInches = (float)metrics.heightPixels/metrics.ydpi;
		float deviceWidth = (float)Math.sqrt(widthInches*widthInches + heightInches*heightInches);
		if(deviceWidth < smallDeviceWidth)
		{
			deviceWidth = smallDeviceWidth;
		}
		else if(deviceWidth>bigDeviceWidth)
		{
			deviceWidth = bigDeviceWidth;
		}
		appScaleFactor = (float)(appScaleFactor*(deviceWidth/(double)smallDeviceWidth)/1.75);
		
		float maxFactor = (float)Math.min((float)metrics.widthPixels/800.0,(float)metrics.heightPixels/480.0);
		if (appScaleFactor>maxFactor)
		{
			appScaleFactor = maxFactor;
		}
		return appScaleFactor;
	}
	    
	public static void showRateAppDialog() {
		Activity activity = BaseIntegration.getActivity();									
		AppRater.showRateDialog(activity);
	}	

    public static void setAttribute(final String key, final String val) {
        Activity activity = BaseIntegration.getActivity();
        setAttribute(activity, key, val);
    }
    
    /**
     * Writes to the private "Attributes" preferences file; commit writes synchronously before
     * returning. A null context only logs an error.
     */
    public static void setAttribute(Context context, final String key, final String val) {
        if(context != null) {
            SharedPreferences masterAcc = context.getSharedPreferences("Attributes", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = masterAcc.edit();
            editor.putString(key, val);
            editor.commit();
        } else {
            Log.e("CommonUtilites", "Can't set attribute. Context null");
        }
    }

    public static String getAttribute(final String key, final String defaultVal) {
        Activity activity = BaseIntegration.getActivity();
        return getAttribute(activity, key, defaultVal);
    }

    /**
     * Returns defaultVal when the context is null or the key is missing.
     */
    public static String getAttribute(Context context, final String key, final String defaultVal) {
        String res = defaultVal;
        
        if(context != null) {
            SharedPreferences masterAcc = context.getSharedPreferences("Attributes", Context.MODE_PRIVATE);
            res = masterAcc.getString(key, defaultVal);
        } else {
            Log.e("CommonUtilites", "Can't get attribute. Context null");
        }
        
        return res;
    }
	    
	/**
	 * The tags are handed over through a static field on HelpdeskActivity that is set before the
	 * start, so the activity can read them once it opens.
	 */
	public static void showHelpDesk(final String[] tags) {
                Context context = BaseIntegration.getContext();
                final Intent intent = new Intent(context,HelpdeskActivity.class);
                HelpdeskActivity.tags = tags;
                context.startActivity(intent);
    }
	
	/**
	 * Downloads and decodes the image, always closing the stream. Returns null if loading fails or
	 * if either side is 1 pixel or less.
	 */
	public static int[] loadImageFromURL(String url) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			URL newurl = new URL(url); 
			in = newurl.openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("CommonUtilites", "Could not load Bitmap from: " + url, e);
		} catch (Exception e) {
			Log.e("CommonUtilites", "load image failure: " + url, e);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
		
		// Result layout: [width, height, pixels...]
		if(bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			try {
				// Two leading slots hold the size, then ARGB pixels in row-major order; a 3x2
				// image gives an array of 8: [3, 2, p0..p5].
				int[] res = new int[w*h+2];
				res[0] = w; 
				res[1] = h;
				bitmap.getPixels(res, 2, w, 0, 0, w, h);
				return res;
			} catch (Exception e) {
				Log.e("CommonUtilites", "WTF?", e);
			}
		}
		return null;
	}
	
	/**
	 * Reads the "InstallReferrerByUser" attribute, or "" when it was never stored.
	 */
	public static String getInstallReferrerAttribute() {
		return getAttribute("InstallReferrerByUser", "");
	}
        
	/**
	 * True when at least one installed activity can handle ACTION_VIEW for the parsed url;
	 * resolution errors give false.
	 */
	public static boolean canOpenUrl(String url, String bundleId) {
		final Context context = BaseIntegration.getContext();
		final PackageManager packageManager = context.getPackageManager();
		final Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		boolean res = false;
		try {
			res = test.resolveActivity(packageManager) != null;
		} catch(Exception e) {
			
		}
		return res;
	}
}
