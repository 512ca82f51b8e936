/*
 * Bridges native code to the Facebook Android SDK through static methods, with results reported
 * back through native callbacks. When integration is enabled, onCreate must run before the other
 * lifecycle forwarders, because it creates the shared UiLifecycleHelper they use. readSession and
 * publishSession either return an open session holding the needed permissions, or start a login or
 * permission request and return null. The outcome of those requests arrives through
 * mStatusCallback and onSessionStateChange. Graph requests and dialogs are started on the UI
 * thread, and friend paging shares static state between successive page callbacks.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookIntegration {
	static String TAG = "FacebookIntegration";

	/**
	 * Created only in onCreate; the lifecycle forwarders dereference it whenever integration is
	 * enabled.
	 */
	private static UiLifecycleHelper mFacebookHelper;
	private static final List<String> PERMISSIONS_READ = Arrays
			.asList("user_friends");
	private static final List<String> PERMISSIONS_PUBLISH = Arrays
			.asList("publish_actions");
	/**
	 * The wait between publish-permission prompts is 5 × 60 × 1000 = 300000 ms in debug builds and
	 * 24 × 60 × 60 × 1000 = 86400000 ms otherwise.
	 */
	private static final long REQUEST_PUBLISH_PERMISSIONS_INTERVAL = IntegrationConfig.IS_DEBUG ? 5 * 60 * 1000
			: 24 * 60 * 60 * 1000;

	/**
	 * These three fields are assigned together on the UI thread each time
	 * showDialogWithoutNotificationBar shows a dialog.
	 */
	private static WebDialog dialog = null;
	private static String dialogAction = null;
	private static Bundle dialogParams = null;
	/**
	 * Collects friends with the app installed across all pages of one paging run, and is replaced
	 * with an empty array whenever a run reports, fails or sees a changed session.
	 */
	private static JSONArray filteredFriendInfo = new JSONArray();
	/**
	 * Set when a paging run starts; a second request while this is true is dropped instead of
	 * starting a parallel run.
	 */
	private static boolean facebookRequestFriendsInProgress = false;

	/**
	 * One callback is shared by the lifecycle helper and by every open and permission request, so
	 * all session changes go through onSessionStateChange.
	 */
	private static Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			FacebookIntegration.onSessionStateChange(session, state, exception);
		}
	};
	/**
	 * Keeps facebookDidLogin to one call per login, because further callbacks for an already open
	 * session are ignored until a close resets this flag.
	 */
	private static boolean alreadyLoggedIn = false;

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (IntegrationConfig.mFacebookIntegrated) {
			// The helper passes login and permission activity results on to the session; without
			// this, requests started here never complete.
			mFacebookHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onResume() {
		if (IntegrationConfig.mFacebookIntegrated) {
			mFacebookHelper.onResume();
		}
	}

	public static void onPause() {
		if (IntegrationConfig.mFacebookIntegrated) {
			mFacebookHelper.onPause();
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (IntegrationConfig.mFacebookIntegrated) {
			mFacebookHelper.onSaveInstanceState(outState);
		}
	}

	public static void onCreate(Activity activity,
			android.os.Bundle savedInstanceState) {
		if (IntegrationConfig.mFacebookIntegrated) {
			mFacebookHelper = new UiLifecycleHelper(activity, mStatusCallback);
			mFacebookHelper.onCreate(savedInstanceState);
		}
	}

	/**
	 * Returns the active session only if it is open and holds every read permission; otherwise it
	 * starts the missing step and returns null. For example, with no session, a new one is created
	 * and made active, then openForRead starts a login and the method returns null. If the session
	 * is open but lacks user_friends, allowUI decides whether a permission request is shown, and
	 * null is returned either way.
	 */
	public static Session readSession(boolean allowUI) {
		Activity activity = BaseIntegration.getActivity();
		Session session = Session.getActiveSession();
		// A closed session cannot be reopened, so it is replaced with a fresh one before any state
		// checks.
		if (session == null || session.isClosed()) {
			session = new Session(activity.getApplicationContext());
			Session.setActiveSession(session);
		}

		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(activity);
			openRequest.setCallback(mStatusCallback);
			openRequest.setPermissions(PERMISSIONS_READ);
			session.openForRead(openRequest);
			// Null tells the caller the session is not ready yet; the result arrives later through
			// mStatusCallback.
			session = null;
		} else {
			// Closed sessions were replaced above, so this branch only sees opened sessions.
			if (!session.getPermissions().containsAll(PERMISSIONS_READ)) {
				if (allowUI) {
					Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
							activity, PERMISSIONS_READ);
					request.setCallback(mStatusCallback);
					session.requestNewReadPermissions(request);
				}
				session = null;
			}
		}
		return session;
	}

	/**
	 * Allows a publish prompt only while fewer than 5 prompts have been recorded and more than one
	 * interval has passed since the last one. Missing attributes default to "0", so the first call
	 * compares now against 0 and passes. With a count of 5 it stays false regardless of time. A
	 * parse or storage failure returns true.
	 */
	public static boolean allowRequestPublishPermissions() {
		if (IntegrationConfig.IS_GPLAY_JAPAN) {
			return false;
		}
		try {
			Long now = System.currentTimeMillis();
			Long lastRequestTime = Long.parseLong(CommonUtilites.getAttribute(
					"FB_PP_REQUEST_LAST_TIME", "0"));
			int requestCount = Integer.parseInt(CommonUtilites.getAttribute(
					"FB_PP_REQUEST_COUNT", "0"));
			Log.d(TAG, String.format("allowRequestPublishPermissions [%d][%d][%d]",
					now, lastRequestTime, requestCount));
			return requestCount < 5
					&& now - lastRequestTime > REQUEST_PUBLISH_PERMISSIONS_INTERVAL;
		} catch (Exception e) {
			Log.e(TAG, "Can't get attribute!", e);
			return true;
		}
	}

	/**
	 * Records one prompt attempt with its time; if reading the stored count fails, neither
	 * attribute is written.
	 */
	public static void rememberPublishRequestTime() {
		try {
			Long now = System.currentTimeMillis();
			Log.d(TAG, String.format("rememberPublishRequestTime [%d]", now));
			int requestCount = Integer.parseInt(CommonUtilites.getAttribute(
					"FB_PP_REQUEST_COUNT", "0"));
			++requestCount;
			CommonUtilites.setAttribute("FB_PP_REQUEST_LAST_TIME",
					now.toString());
			CommonUtilites.setAttribute("FB_PP_REQUEST_COUNT",
					Integer.toString(requestCount));
		} catch (Exception e) {
			Log.e(TAG, "Can't set attribute!", e);
		}
	}

	/**
	 * Uses readSession(false), so it never shows a read-permission prompt. If a publish permission
	 * is missing and allowed, the attempt is recorded before the request is sent, so prompts the
	 * user dismisses also count toward the limit. Null is returned both when the prompt is refused
	 * and while the request is pending.
	 */
	public static Session publishSession() {
		Activity activity = BaseIntegration.getActivity();
		Session session = FacebookIntegration.readSession(false);
		if (session == null || !session.isOpened()) {
			session = null;

		} else {
			boolean has = true;
			// Every permission in PERMISSIONS_PUBLISH must be granted; one missing entry clears
			// has.
			for (String p : PERMISSIONS_PUBLISH) {
				if (!session.isPermissionGranted(p)) {
					has = false;
				}
			}
			if (!has) {
				if (!allowRequestPublishPermissions()) {
					Log.d(TAG, "request publish permission not allowed");
					session = null;
				} else {
					rememberPublishRequestTime();
					Log.d(TAG, "open publish request");
					Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
							activity, PERMISSIONS_PUBLISH);
					request.setCallback(mStatusCallback);
					session.requestNewPublishPermissions(request);
					session = null;
				}
			}
		}
		return session;
	}

	/**
	 * Reacts only to open and closed sessions; any other state reaches neither native callback.
	 */
	private static void onSessionStateChange(Session session,
			SessionState state, Exception exception) {
		if (IntegrationConfig.mFacebookIntegrated) {
			if (session != null) {
				if (session.isOpened() && alreadyLoggedIn == false) {
					Log.d(TAG, "new session opened!!!" + session);
					alreadyLoggedIn = true;
					facebookDidLogin();
				} else if (session.isClosed()) {
					Log.d(TAG, "session closed!!! " + session);
					alreadyLoggedIn = false;
					facebookDidNotLogin();
				}
			}
		}
	}

	public static native void facebookDidLogin();

	public static native void facebookDidNotLogin();

	public static void facebookInit() {

	}

	/**
	 * Starts a login or read-permission request if needed; the outcome reaches native code only
	 * through facebookDidLogin or facebookDidNotLogin.
	 */
	public static void facebookLogin() {
		if (IntegrationConfig.mFacebookIntegrated) {
			readSession(true);
		}
	}

	/**
	 * Unlike readSession, this checks only that the session is open, not which permissions it
	 * holds.
	 */
	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/**
	 * When no usable session exists, onFacebookDidLoginFinish fires at once. Otherwise it fires
	 * after the /me response, whether or not that response had an error, so native code always
	 * gets a finish signal when integration is enabled. The user id is sent only on success.
	 */
	public static void facebookRequestLoggedInUserInfo() {
		if (IntegrationConfig.mFacebookIntegrated) {
			final Session session = readSession(false);
			if (session == null) {
				onFacebookDidLoginFinish();
			} else {
				final Activity activity = BaseIntegration.getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Request meRequest = Request.newMeRequest(session,
								new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										FacebookRequestError error = response.getError();

										if (error != null) {
											Log.e(TAG, error.toString());
										} else if (user != null) {
											facebookRequestLoggedInUserInfoResponse(user.getId());
										}
										onFacebookDidLoginFinish();
									}
								});
						meRequest.executeAsync();
					}
				});
			}
		}
	}

	public static native void facebookRequestLoggedInUserInfoResponse(String user);

	public static native void onFacebookDidLoginFinish();

	/**
	 * Starts a paging run at /me/friends unless one is already in progress.
	 */
	public static void facebookRequestLoggedInUserFriends() {
		if (!facebookRequestFriendsInProgress) {
			facebookRequestFriendsInProgress = true;
			facebookRequestLoggedInUserFriends("/me/friends");
		}
	}

	/**
	 * Fetches one page and chains to the next page through the paging.next link; the result is
	 * reported only after the last page. If no usable session exists, the in-progress flag is
	 * cleared so a later call can start again.
	 */
	private static void facebookRequestLoggedInUserFriends(final String url) {
		if (IntegrationConfig.mFacebookIntegrated) {
			final Session session = readSession(false);
			if (session != null) {
				Activity activity = BaseIntegration.getActivity();

				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Request friendDevicesGraphPathRequest = Request.newGraphPathRequest(session, url,
								new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										FacebookRequestError error = response
												.getError();

										if (error != null) {
											Log.e(TAG, error.toString());
											filteredFriendInfo = new JSONArray();
											facebookRequestFriendsInProgress = false;
										} else if (session == Session
												.getActiveSession()) {
											GraphObject graphObject = response
													.getGraphObject();
											JSONArray dataArray = (JSONArray) graphObject
													.getProperty("data");
											
											if (dataArray != null && dataArray.length() > 0) {
												for (int i = 0; i < dataArray
														.length(); i += 1) {
													JSONObject currentUser = dataArray
															.optJSONObject(i);
													// Keeps only entries whose installed field is true;
													// the fields parameter below asks for installed and
													// first_name.
													if (currentUser != null
															&& currentUser
																	.optBoolean("installed")) {
														filteredFriendInfo
																.put(currentUser);
													}
												}
											}
											
											JSONObject pagingObj = (JSONObject) graphObject.getProperty("paging");
											if (pagingObj != null && pagingObj.has("next")) {
												try {
													String next = pagingObj.getString("next");
													URL urlNext = new URL(next);
													// Splitting a path such as "/a/b/c" on "/" gives "",
													// "a", "b", "c", so indexes 2 and 3 keep the last
													// two segments and the first segment is dropped. The
													// query keeps the paging cursor, producing a
													// relative path like "/b/c?after=…" for the next
													// request.
													String urlToNext = "/" + urlNext.getPath().split("/")[2] + "/" + urlNext.getPath().split("/")[3] + "?" + urlNext.getQuery();
													// The next page goes through readSession and
													// runOnUiThread again, and adds to the same
													// filteredFriendInfo.
													facebookRequestLoggedInUserFriends(urlToNext);
												} catch (JSONException e) {
													Log.e(TAG, "error parse paging next", e);
												} catch (MalformedURLException e) {
													Log.e(TAG, "error convert string to URL paging next", e);
												}
											} else {
												// On the last page, the whole collected list is sent
												// as one JSON array string, and then the state is
												// reset for the next run.
												facebookRequestLoggedInUserFriendsResponse(filteredFriendInfo.toString());
												filteredFriendInfo = new JSONArray();
												facebookRequestFriendsInProgress = false;
											}
										} else {
											// The session was replaced while the page was pending: the run ends here.
											filteredFriendInfo = new JSONArray();
											facebookRequestFriendsInProgress = false;
										}
									}
								}
							);

							// Parameters are attached before executeAsync, so they apply to every
							// page request, including those built from next links.
							Bundle params = new Bundle();
							params.putString("fields", "installed,first_name");
							friendDevicesGraphPathRequest.setParameters(params);
							friendDevicesGraphPathRequest.executeAsync();
					}
				});
			} else {
				facebookRequestFriendsInProgress = false;
			}
		}
	}

	public static native void facebookRequestLoggedInUserFriendsResponse(
			String friends);

	public static native void onPostSuccessfullySent(String objectId, String postId, String source, String key);

	public static native void onFacebookPageDidLiked();

	public static native void onOpenGraphActionSent(int status, int id);

	public static native void onPostLikesReceived(String postId, int likesCount);

	/**
	 * Opens a feed dialog with the given fields. readSession(true) may start a login or permission
	 * prompt instead, and in that case no dialog is shown. uniq, source and key are passed back
	 * unchanged through onPostSuccessfullySent.
	 */
	public static void facebookPostOnWallCustomMessage(final String name,
			final String caption, final String pictureLink, final String link, final String uniq,
			final String source, final String key) {
		if (IntegrationConfig.mFacebookIntegrated) {
			Session session = readSession(true);

			if (session != null) {
				Activity activity = BaseIntegration.getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle params = new Bundle();
						params.putString("caption", " ");
						params.putString("name", name);
						params.putString("description", caption);
						params.putString("link", link);
						params.putString("picture", pictureLink);
						params.putString("message", "");
						showDialogWithoutNotificationBar("feed", params, uniq, source, key);
					}
				});
			}
		}
	}

	/**
	 * Builds the dialog on the UI thread with the current active session, not one passed in.
	 * Success is reported only when the result has no error and carries a post_id.
	 */
	private static void showDialogWithoutNotificationBar(final String action,
			final Bundle params, final String uniq, final String source, final String key) {
		final Activity activity = BaseIntegration.getActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new WebDialog.Builder(activity,
						Session.getActiveSession(), action, params)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error == null) {
									// When the story is posted, report
									// the post Id.
									String postId = values.getString("post_id");
									if (postId != null) {
										onPostSuccessfullySent(uniq, postId, source, key);
									}
								}
							}
						}).build();
				Window dialog_window = dialog.getWindow();
				// Window flags are set before show(), so the dialog opens without the status bar.
				dialog_window.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialogAction = action;
				dialogParams = params;
				dialog.show();
			}
		});
	}

	/**
	 * Returns null when integration is disabled; otherwise it returns what
	 * CommonUtilites.loadImageFromURL gives for the URL.
	 */
	public static int[] facebookLoadImageFromURL(String url) {
		if (!IntegrationConfig.mFacebookIntegrated) {
			return null;
		} else {
			return CommonUtilites.loadImageFromURL(url);
		}
	}
	
	/**
	 * Posts an action to the user's Graph path and reports one status through
	 * onOpenGraphActionSent. Status 0 means the response carried an id. Status 2 means HTTP status
	 * 400 or 500. Status 1 covers everything else, such as no session, a 403 error, a response
	 * without an id, or an exception. For example, an error with HTTP status 500 yields 2.
	 */
	public static void sendOpenGraphAction(final String action,
                                           final String type,
                                           final String objectRef,
                                           final int id) throws URISyntaxException {
        if (IntegrationConfig.mFacebookIntegrated) {
            Log.d(TAG, "sendOpenGraphAction");

            // If publishSession starts a permission prompt or refuses one, it returns null and
            // status 1 is reported at once.
            final Session session = publishSession();
            if (session == null) {
                onOpenGraphActionSent(1, id);
                Log.d(TAG, "\tsession is null");
            } else {
                // The multi-argument URI constructor quotes illegal characters in objectRef as a
                // query, and toASCIIString also percent-encodes non-ASCII characters.
                URI uri = new URI("http", "og.example", "/repeater.php", objectRef, null);
                final String encodeObjectRef = uri.toASCIIString();

                Activity activity = BaseIntegration.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Request.Callback callback = new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                // Defaults to 1, so every path not set below reports a failure.
                                int status = 1;
                                try {
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        int requestStatusCode = error.getRequestStatusCode();
                                        if (requestStatusCode == 400 ||
                                                requestStatusCode == 500) {
                                            status = 2;
                                        }
                                        Log.e(TAG, error.getErrorMessage());
                                    } else {
                                        GraphObject graphObject = response.getGraphObject();
                                        if (graphObject != null) {
                                            JSONObject graphResponse = graphObject.getInnerJSONObject();
                                            if (graphResponse != null && graphResponse.has("id")) {
                                                Log.d(TAG, graphResponse.toString());
                                                status = 0;
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    // Catching Throwable lets onOpenGraphActionSent still run
                                    // exactly once per response.
                                    Log.e(TAG, "Failed to complete facebook post.", t);
                                }
                                onOpenGraphActionSent(status, id);
                            }
                        };

                        Bundle params = new Bundle();
                        // The object reference is sent under the key named by type.
                        params.putString(type, encodeObjectRef);

                        Request request = new Request(session,
                                "me/YOUR_APP_NAMESPACE:" + action,
                                params,
                                HttpMethod.POST,
                                callback);
                        request.setGraphObject(GraphObject.Factory.create());
                        request.executeAsync();
                    }
                });
            }
        }
    }

	/**
	 * Native code hears only a positive result: onFacebookPageDidLiked fires when the likes path
	 * returns a non-empty data array. Errors, a changed session or an empty array report nothing.
	 * The request is built on the calling thread and executed on the UI thread.
	 */
	public static void facebookRequestPageWasLiked() {
		if (IntegrationConfig.mFacebookIntegrated) {
			final Session session = readSession(false);
			if (session != null) {
				final Request pageLikesRequest = Request.newGraphPathRequest(session, "me/likes/YOUR_PAGE_ID",
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								FacebookRequestError error = response.getError();

								if (error != null) {
									Log.e(TAG, error.toString());
								} else if (session == Session.getActiveSession()) {
									GraphObject graphObject = response.getGraphObject();
									JSONArray dataArray = (JSONArray) graphObject.getProperty("data");
									if (dataArray.length() > 0) {
										onFacebookPageDidLiked();
									}
								}
							}
						}
				);
				Activity activity = BaseIntegration.getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageLikesRequest.executeAsync();
					}
				});
			}
		}
	}

	/**
	 * Asks for the likes of postId with summary enabled; FacebookLikesCallback reports the total
	 * count. When there is no usable session, nothing is requested or reported.
	 */
	public static void facebookRequestLikesForPost(String postId) {
		if (IntegrationConfig.mFacebookIntegrated) {
			Session session = readSession(false);
			if (session != null) {
				final Request likesRequest = Request.newGraphPathRequest(session, postId + "/likes",
						new FacebookLikesCallback(postId));
				Bundle params = new Bundle();
				// FacebookLikesCallback reads summary.total_count.
				params.putString("summary", "true");
				likesRequest.setParameters(params);
				Activity activity = BaseIntegration.getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						likesRequest.executeAsync();
					}
				});
			}
		}
	}

	/**
	 * Opens an app-request dialog. Its completion reports "invite" for uniq, source and key, so
	 * native code can tell it apart from feed posts.
	 */
	public static void facebookInviteFriends(final String title, final String message) {
		if (IntegrationConfig.mFacebookIntegrated) {
			Session session = readSession(true);
			if (session != null) {
				final Activity activity = BaseIntegration.getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle params = new Bundle();
						params.putString("title", title);
						params.putString("message", message);
						showDialogWithoutNotificationBar("apprequests", params, "invite", "invite", "invite");

					}
				});
			}
		}
	}
}
