/*
 * Static helpers that keep a Twitter OAuth token in SharedPreferences and post status updates with
 * twitter4j. twitterInit must run first, because every other method reads sharedPreferences, which
 * it assigns. Being logged in means a stored token. twitterLogin launches TwitterLoginActivity for
 * a result, and onActivityResult then notifies native code and resends any pending message.
 * updateStatus keeps the text, starts login if needed, and otherwise posts off the main thread and
 * reports success through a toast and a native callback.
 */
package org.telvovex.integrations.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalvera.robinson.ResourceUtils;

import org.telvovex.integrations.BaseIntegration;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterIntegration {
	
	public static final String TAG = "TwitterIntegration";
	
	public static String PREFERENCE_NAME = "twitter_oauth";
	public static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Tags the login activity's result so onActivityResult can recognise it. The host activity
	 * must pass its results on to this class.
	 */
	public static int LOGIN_REQUEST_CODE = 29072014;
	
	public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	
	/**
	 * Null until twitterInit runs; the static methods that read it throw a NullPointerException
	 * before then.
	 */
	protected static SharedPreferences sharedPreferences;
	
	protected static boolean hasAccessToken() {
		// Checks only the token. twitter() attaches credentials only when the secret is stored as
		// well.
		return !"".equals(sharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, ""));
	}

	/**
	 * Builds a new client on each call and attaches the stored access token only when both token
	 * and secret are non-empty. Without them it can still fetch a request token, as
	 * TwitterLoginActivity does.
	 */
	public static Twitter twitter() {
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration conf = confbuilder.
				setOAuthConsumerKey(CONSUMER_KEY).
				setOAuthConsumerSecret(CONSUMER_SECRET).
				build();

		TwitterFactory factory = new TwitterFactory(conf);
		Twitter twitter = factory.getInstance();

		String access_token = sharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
		String access_secret = sharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
		if (!"".equals(access_token) && !"".equals(access_secret)) {
			Log.d(TAG, "new Twitter instance WITH access token");
			AccessToken accessToken = new AccessToken(access_token, access_secret);
			twitter.setOAuthAccessToken(accessToken);
		} else {
			Log.d(TAG, "new Twitter instance WITHOUT access token");
		}

		return twitter;
	}

    /******************** twitterInit() ********************/
    public static void twitterInit() {
        Context appContext = BaseIntegration.getContext();
        sharedPreferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /******************** isLoggedIn() ********************/
    public static boolean isLoggedIn() {
        return hasAccessToken();
    }

    /******************** login() ********************/
    public static void twitterLogin() {
        if (!hasAccessToken()) {
			Activity activity = BaseIntegration.getActivity();
			Intent intent = new Intent(activity, TwitterLoginActivity.class);
			// The result goes to BaseIntegration's activity, which has to pass it to
			// onActivityResult.
			activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else {
			Log.d(TAG, "already logged in");
		}
    }

    /******************** logout() ********************/
    public static void twitterLogout() {
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(PREF_KEY_OAUTH_TOKEN);
        e.remove(PREF_KEY_OAUTH_SECRET);
        // commit writes synchronously, so isLoggedIn returns false as soon as this returns.
        e.commit();
    }

    /**
     * Holds text waiting on a login round trip; it is cleared only after a successful post.
     */
    public static String message = "";

    /******************** updateStatus() ********************/
    public static void updateStatus(final String m) {
        // Stored before the login check, so onActivityResult can resend it once login succeeds.
        message = m;
		if (!isLoggedIn()) {
            twitterLogin();
		} else {
			// The network call runs off the main thread. The Boolean it returns is not used, since
			// no onPostExecute is defined.
			new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean result;
					try {
						Twitter twitter = twitter();
						twitter.updateStatus(m);
						message = "";
						result = true;

						// Toasts and the native callback are run on the UI thread.
						BaseIntegration.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "Toast makeText and show");
								Toast.makeText(BaseIntegration.getContext(), ResourceUtils.loadString("twitter_toast_done_message"), Toast.LENGTH_LONG).show();
								onPostSuccessfullySent();
							}
						});
					} catch (TwitterException e) {
						Log.e(TAG, "updateStatus failure", e);
						result = false;
					}
					return result;
				}
			}.execute();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and any result other than RESULT_OK are ignored, and a pending
		// message stays stored.
		if ( requestCode == LOGIN_REQUEST_CODE ) {
			if (resultCode == Activity.RESULT_OK) {
				twitterDidLogin();
                // The repeated call now finds a stored token, so it posts instead of starting
                // login again.
                if(!"".equals(message)){
                    updateStatus(message);
                }
			}
		}
	}

    // native methods
	public static native void twitterDidLogin();
	/**
	 * Both native callbacks are implemented in native code and are called on the UI thread:
	 * twitterDidLogin from onActivityResult, and this one from the runOnUiThread block.
	 */
	public static native void onPostSuccessfullySent();


}
