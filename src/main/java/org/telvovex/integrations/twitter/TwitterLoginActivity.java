/*
 * Runs the Twitter OAuth login in a WebView and stores the access token where TwitterIntegration
 * reads it. RequestTokenTask fetches a request token in the background, then loads its
 * authentication page, or finishes if no token came back. When the page redirects to CALLBACK_URL,
 * LoginFlowWVClient takes oauth_verifier and starts AccessTokenTask. That task trades the request
 * token and verifier for an access token, saves it, sets RESULT_OK or RESULT_CANCELED, and
 * finishes. The requestToken field connects these steps, and a static progress dialog covers each
 * network wait.
 */
package org.telvovex.integrations.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvera.robinson.ResourceUtils;

import org.telvovex.integrations.BaseIntegration;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
	
	public static final String TAG = "TwitterIntegration";

	private static ProgressDialog pDialog = null;
	
	private static final String CALLBACK_URL = "oauth://robinson";
	
	/**
	 * Opened on the same preferences file and mode as in TwitterIntegration, so tokens written
	 * here are what hasAccessToken and twitter() read.
	 */
	protected static SharedPreferences sharedPreferences;
	
	private WebView webView; 
	/**
	 * Set on the UI thread in RequestTokenTask.onPostExecute. LoginFlowWVClient and
	 * AccessTokenTask read it, so the callback is only handled once it is set.
	 */
	private RequestToken requestToken = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressDialog();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		sharedPreferences = BaseIntegration.getContext().getSharedPreferences(TwitterIntegration.PREFERENCE_NAME, Context.MODE_PRIVATE);
		
        webView = new WebView(this);
        webView.setBackgroundColor(0x00ffffff);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginFlowWVClient(this));
        setContentView(webView);
        
        new RequestTokenTask(this).execute();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "-- ON STOP --");
		dismissProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "- ON DESTROY -");
		dismissProgressDialog();
	}
	
	public void showProgressDialog() {
		if (pDialog == null) {
			pDialog = ProgressDialog.show(this, "", ResourceUtils.loadString("loading"), true);      
		}
	}
	
	public void dismissProgressDialog() {
		if (pDialog!=null && getWindow()!=null) {
			if (pDialog.isShowing()) {                                                        
				pDialog.dismiss();
			}
			pDialog = null;
		}
	}
	
	// twitter4j-related methods
	
	class RequestTokenTask extends AsyncTask<Object, Object, RequestToken> {
		private Activity activity = null;
		
		RequestTokenTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected RequestToken doInBackground(Object[] params) {
			RequestToken requestToken = null;
			try {
				// twitterLogin opens this activity only when no token is stored, so this client
				// normally carries no access token.
				Twitter twitter = TwitterIntegration.twitter();
				// The provider redirects to CALLBACK_URL after the user authorises, which
				// LoginFlowWVClient watches for.
				requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			}
			catch (Exception e) {
				Log.e(TAG, "can't receive request token", e);
			}
			return requestToken;
		}

		@Override
		protected void onPostExecute(RequestToken rt) {
			// Assigned before anything else, so the WebView client can act on the callback.
			requestToken = rt;
			
			dismissProgressDialog();
			
			if (requestToken != null) {
				Log.d(TAG, "go to auth page");
				webView.loadUrl(requestToken.getAuthenticationURL());
			}
			else {
				Log.d(TAG, "finish");
				// No result is set, so the caller gets the default RESULT_CANCELED.
				this.activity.finish();
			}
		}
	}
	
	class AccessTokenTask extends AsyncTask<String, Object, AccessToken> {
		private Activity activity = null;
		
		AccessTokenTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected AccessToken doInBackground(String[] params) {
			AccessToken accessToken = null;
			// LoginFlowWVClient always passes a one-element array holding the verifier.
			String verifier = params[0];
			try {
				Twitter twitter = TwitterIntegration.twitter();
				// The request token saved earlier ties this exchange to the same authorisation.
				accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			}
			catch (Exception e) {
				Log.e(TAG, "can't receive access token", e);
			}
			return accessToken;
		}
		
		@Override
		protected void onPostExecute(AccessToken accessToken) {
			if (accessToken != null) {
				SharedPreferences.Editor e = sharedPreferences.edit();
				e.putString(TwitterIntegration.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
				e.putString(TwitterIntegration.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
				// commit finishes writing before setResult and finish, so the token is stored by
				// the time TwitterIntegration.onActivityResult runs.
				e.commit();
				setResult(RESULT_OK);
			}
			else {
				setResult(RESULT_CANCELED);
			}
			dismissProgressDialog();
			this.activity.finish();
		}
	}

	
	// classes definitions
	
	class LoginFlowWVClient extends WebViewClient {
		private Activity activity;
		private boolean callback = false;
		
		LoginFlowWVClient(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown for every page start; onPageFinished closes it.
			showProgressDialog();
			// Until RequestTokenTask finishes, page starts are only logged and a callback URL is
			// not handled.
			if (requestToken == null) {
				Log.w(TAG, "Page loaded but requestToken is null");
			}
			else {
				if (url.startsWith(CALLBACK_URL) && !this.callback) {
					// Makes sure one callback starts only one AccessTokenTask.
					this.callback = true;
					// hide webView and load blank page
					webView.setVisibility(View.INVISIBLE);
					// The blank page does not match CALLBACK_URL, so loading it does not start the
					// exchange again.
					webView.loadUrl("about:blank");
					try {
						Uri uri = Uri.parse(url);
						String verifier = uri.getQueryParameter("oauth_verifier");
						String [] param = { verifier };
						new AccessTokenTask(this.activity).execute(param);
						// AccessTokenTask.onPostExecute closes this dialog before it finishes the
						// activity.
						showProgressDialog();
					}
					catch (Exception e) {
						Log.e(TAG, "parse URL failure", e);
					}
				}
			}
		}
			
		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog after every page, including the authentication page and
			// about:blank.
			dismissProgressDialog();
		}
	}
}
