/*
 * Posts a message to a social-network wall through a web widget shown in a WebView, and returns
 * the widget's answer as the activity result. onCreate shows a progress dialog, sets up a
 * transparent, JavaScript-enabled WebView driven by PostFlowWVClient, and starts
 * RequestPostOnWall. That task's onPostExecute builds a JSON attachment from the launching
 * intent's extras, signs it with an MD5 hex digest and loads the widget URL. When the widget
 * redirects to CALLBACK_URL, the client turns the result query parameter into RESULT_OK or
 * RESULT_CANCELED and finishes the activity.
 */
package org.telvovex.integrations.ok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OKPostOnWallActivity extends Activity {
	public static final String TAG = "OKIntegration";
	private static final String CALLBACK_URL = "okpostwall://robinson";
	/**
	 * Static, so it is shared by every instance. showProgressDialog creates a dialog only while
	 * this is null, and dismissProgressDialog sets it back to null so the next show builds a new
	 * one.
	 */
	private static ProgressDialog pDialog = null;

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressDialog();
		// requestFeature has to come before setContentView; if it comes after content is added,
		// the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.webView = new WebView(this);
		// An alpha of 0x00 makes the WebView background fully transparent.
		this.webView.setBackgroundColor(0x00ffffff);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new PostFlowWVClient(this));
		setContentView(this.webView);

		// Started after the WebView is attached, because the task's onPostExecute loads the widget
		// URL into webView.
		new RequestPostOnWall(this, getIntent()).execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "-- ON STOP --");
		// Called again in onDestroy; the second call does nothing because pDialog is already null
		// by then.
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

	class PostFlowWVClient extends WebViewClient {
		private Activity activity;
		/**
		 * Set once the callback URL is seen, so a repeated start of that URL is not handled a
		 * second time.
		 */
		private boolean callback = false;
		
		PostFlowWVClient(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			if (url.startsWith(CALLBACK_URL) && !this.callback) {
				this.callback = true;
				// hide webView and load blank page
				webView.setVisibility(View.INVISIBLE);
				// The about:blank load starts this method again, but that URL does not match
				// CALLBACK_URL.
				webView.loadUrl("about:blank");
				
				try {
					Uri uri = Uri.parse(url);

					// A result such as {"type":"success","id":..,"signature":..} gives RESULT_OK
					// with id and signature extras. Any other type, or no type, gives
					// RESULT_CANCELED. A missing or malformed result throws and is only logged.
					String result = uri.getQueryParameter("result");
					JSONObject json = new JSONObject(result);
					if (json.has("type")) {
						String type = json.getString("type");
						if ("success".equals(type)) {                                          // type: "success"
							Intent intent = new Intent();
							intent.putExtra("id", json.getString("id"));
							intent.putExtra("signature", json.getString("signature"));
							OKPostOnWallActivity.this.setResult(RESULT_OK, intent);
						} else {
							OKPostOnWallActivity.this.setResult(RESULT_CANCELED);
						}
					} else {
						OKPostOnWallActivity.this.setResult(RESULT_CANCELED);
					}
				}
				catch (Exception e) {
					Log.e(TAG, "parse URL failure", e);
				}
				// Runs whether or not parsing succeeded. If no result was set, the activity keeps
				// the default RESULT_CANCELED.
				this.activity.finish();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including about:blank, so any open dialog is closed.
			dismissProgressDialog();
		}
	}
	
	class RequestPostOnWall extends AsyncTask<Object, Object, Intent> {
		private Intent intent = null;
		private Activity activity;

		RequestPostOnWall(Activity activity, Intent intent) {
			this.intent = intent;
			this.activity = activity;
		}

		@Override
		protected Intent doInBackground(Object[] params) {
			// Returns the intent unchanged. All the real work is in onPostExecute, on the UI
			// thread, because it touches webView.
			return intent;
		}

		/**
		 * Hashes the string's default-charset bytes and writes each byte as two lowercase hex
		 * digits. Masking with 0xFF turns negative bytes into 0..255, and padding turns 0x0A from
		 * "a" into "0a", so the result has 32 characters. If MD5 is unavailable it returns "".
		 */
		public final String md5(String s) {
			String digest = "";
			try {
				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(s.getBytes());
				byte[] messageDigest = digester.digest();

				StringBuilder hexString = new StringBuilder();
				for (byte aMessageDigest : messageDigest) {
					String h = Integer.toHexString(0xFF & aMessageDigest);
					while (h.length() < 2) h = "0" + h;
					hexString.append(h);
				}
				digest = hexString.toString();

			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "NoSuchAlgorithmException", e);
			}
			return digest;
		}

		@Override
		protected void onPostExecute(Intent intent) {
			dismissProgressDialog();

			String artifactName = intent.getStringExtra("name");
			String abstractMessage = intent.getStringExtra("message");
			String pictureLink = intent.getStringExtra("pictureLink");

			// Only an empty string ends the flow here. A missing message extra is null, and that
			// still builds and loads a post.
			if (!"".equals(abstractMessage)) {
				// media holds two entries: an "app" entry with the name as its text and one image
				// at pictureLink titled " ", then a "text" entry holding the message.
				JSONObject json = new JSONObject();
				JSONArray media = new JSONArray();

				try {
					JSONObject objMessage = new JSONObject();
					JSONArray listImages = new JSONArray();
					objMessage.put("type", "app");
					objMessage.put("text", artifactName);

					JSONObject objImage = new JSONObject();
					objImage.put("url", pictureLink);
					objImage.put("title", " ");
					listImages.put(objImage);
					objMessage.put("images", listImages);
					media.put(objMessage);

					objMessage = new JSONObject();
					objMessage.put("type", "text");
					objMessage.put("text", abstractMessage);
					media.put(objMessage);

					json.put("media", media);
				} catch (JSONException e) {
					// The JSON built up to the failure is still serialized and sent.
					Log.e(TAG, "JSONObject put error", e);
				}

				String attachment = json.toString();
				// signature: md5 of the widget parameters followed by the application secret
				String sigString = "st.attachment=" + attachment + "st.return=" + CALLBACK_URL + "YOUR_OK_APP_SECRET";
				String sig = md5(sigString);
				// st.return is CALLBACK_URL, so the widget's final redirect lands where
				// PostFlowWVClient can catch it.
				String uri = String.format("http://connect.ok.ru/dk?st.cmd=WidgetMediatopicPost&st.app=%s&st.attachment=%s&st.signature=%s&st.return=%s&st.utext=on",
						"YOUR_OK_APP_ID", Uri.encode(attachment), sig, Uri.encode(CALLBACK_URL));
				// This dialog stays up until onPageFinished closes it.
				showProgressDialog();
				webView.loadUrl(uri);
			}else{
				Log.d(TAG, "finish");
				// No result is set, so the caller sees RESULT_CANCELED.
				this.activity.finish();

			}
		}
	}
}
