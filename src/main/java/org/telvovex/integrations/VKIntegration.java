/*
 * Bridges the VK SDK to native code: login, friend lists, wall posts and like counts go through
 * the SDK, and each result reaches one of the native callbacks declared near the end.
 * initIntegration creates one instance when the VK flag is set and registers it as an activity
 * lifecycle listener. activityOnCreate then initializes the SDK, and resume, destroy and activity
 * results are forwarded to VKUIHelper. Whenever a token is accepted, received or restored on
 * session wake-up, the user id goes to onUserInfoGot. The static request methods rely on the SDK
 * having been initialized this way.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKWallPostResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKIntegration implements BaseIntegration.ActivityEventListener{

    private static final String TAG = "VKIntegration";
    private static final String APP_ID = "YOUR_VK_APP_ID";
    private static final String PACKAGE_NAME = "com.zalvera.robinson";

    /**
     * Permission scope passed to every authorize call, including re-authorization after a token
     * expires.
     */
    private static final String sMyScope[] = new String[]{"friends", "wall", "photos"};

    /**
     * Only assigned in initIntegration, and stays null when VK is not integrated.
     */
    private static VKIntegration instance;

    /**
     * SDK callbacks: captcha and access-denied errors are ignored, both token callbacks report the
     * user id to native code, and expiry starts authorization again with the same scope.
     */
    private final VKSdkListener listener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError authorizationError) {
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            onUserInfoGot(newToken.userId);
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            onUserInfoGot(token.userId);
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

    };

    /**
     * Pause, start, stop and restart need no VK work.
     */
    @Override
    public void activityOnPause(Activity act){}

    @Override
    public void activityOnStart(Activity act){}

    @Override
    public void activityOnStop(Activity act){}

    @Override
    public void activityOnRestart(Activity act){}

    @Override
    public void activityOnCreate(Activity act){
        // The UI helper is bound to the activity first; after that the SDK is initialized with the
        // listener above and the app id.
        VKUIHelper.onCreate(act);
        VKSdk.initialize(listener, APP_ID);
        // The user id is reported here only if wakeUpSession restores a saved session whose token
        // is unexpired; otherwise nothing is reported from this method.
        if (VKSdk.wakeUpSession() && !VKSdk.getAccessToken().isExpired()) {
            onUserInfoGot(VKSdk.getAccessToken().userId);
        }
    }

    @Override
    public void activityOnDestroy(Activity act){
       VKUIHelper.onDestroy(act);
    }

    @Override
    public void activityOnResume(Activity act){
        VKUIHelper.onResume(act);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so VKUIHelper can handle results of activities the SDK started, such as
        // authorization.
        VKUIHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-private; when the VK flag is off nothing is registered and instance stays null, so
     * no lifecycle events reach this class.
     */
    static void initIntegration() {
        Log.d(TAG, String.format("initIntegration. Integraded %d", (IntegrationConfig.mVKIntegrated ? 1 : 0)));
        if(IntegrationConfig.mVKIntegrated) {
            instance = new VKIntegration();
            BaseIntegration.registerActivityEventListener(instance);
        }
    }

    public static void login(){
        // When the running package equals PACKAGE_NAME, the one-argument authorize is used; any
        // other package calls the three-argument overload with false and true.
        if (BaseIntegration.getActivity().getPackageName().equals(PACKAGE_NAME)) {
            VKSdk.authorize(sMyScope);
        } else {
            VKSdk.authorize(sMyScope, false, true);
        }
    }

    public static boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    public static void requestFriendsList(){
        // Two requests run in sequence. The first fetches the full friend list with the id,
        // first_name and photo_100 fields. The second fetches the ids of friends who use the app.
        VKRequest request = VKApi.friends().get(VKParameters.from("fields", "id,first_name,photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONObject responseObject = response.json.optJSONObject("response");
                int count = responseObject.optInt("count");
                // With a count of zero the second request is never made and nothing is sent to
                // native code.
                if(count > 0) {
                    final JSONArray friends = responseObject.optJSONArray("items");
                    VKRequest request = VKApi.friends().getAppUsers(VKParameters.from("fields", "id,first_name,photo_100"));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            JSONArray appFriends = new JSONArray();
                            JSONArray unavailableFriends = new JSONArray();
                            // The getAppUsers response is read as a plain array of ids, which are
                            // compared against each friend's id.
                            JSONArray responseArray = response.json.optJSONArray("response");
                            // If no friend uses the app, onRequestFriendsResponse is not called at
                            // all, so native code receives no pair of lists in that case.
                            if(responseArray.length() > 0) {
                                // split friends into those who use the app and those who don't
                                for(int i = 0; i < friends.length(); ++i) {
                                    boolean contain = false;
                                    JSONObject curFriend = friends.optJSONObject(i);
                                    for(int j = 0; j < responseArray.length(); ++j) {
                                        // Example: friends with ids 10, 11 and 12 and an app-user
                                        // array of [11] give appFriends [11] and
                                        // unavailableFriends [10, 12]; each friend lands in
                                        // exactly one list.
                                        if(curFriend.optInt("id") == responseArray.optInt(j)) {
                                            appFriends.put(curFriend);
                                            contain = true;
                                            break;
                                        }
                                    }
                                    if(!contain) {
                                        unavailableFriends.put(curFriend);
                                    }
                                }

                                onRequestFriendsResponse(appFriends.toString(), unavailableFriends.toString());
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(TAG, "Error occured");
                        }

                        @Override
                        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                            Log.e(TAG, "Attempt failed");
                        }
                    });
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(TAG, "Error occured");
                if(error != null) {
                    if(error.apiError != null) {
                        Log.e(TAG, String.format("Error occured with code [%d]", error.apiError.errorCode));
                        // Only an API error code of 5 logs the user out; other codes are just
                        // logged.
                        if(error.apiError.errorCode == 5) {
                            VKSdk.logout();
                        }
                    }
                }
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.d(TAG, "Attempt failed");
            }
        });
    }

    public static int[] vkLoadImageFromURL(String url) {
        return (!IntegrationConfig.mVKIntegrated) ? null : CommonUtilites.loadImageFromURL(url);
    }

    public static void sendPostOnWall(final String name, String text, String pictureLink, final String uniq, final String source, final String key, final String userId){
        // If the SDK is not logged in but a saved session can be woken, the user id is reported
        // and posting continues. Without a session, login starts and this post is abandoned:
        // neither the success nor the failure callback fires, so the caller must post again.
        if (!VKSdk.isLoggedIn()) {
            if (!VKSdk.wakeUpSession()) {
                login();
                return;
            } else {
                onUserInfoGot(VKSdk.getAccessToken().userId);
            }
        }

        // owner_id is the userId argument, and pictureLink is passed as the attachments value
        // unchanged.
        VKRequest post = VKApi.wall().post(VKParameters.from("owner_id", userId, "attachments", pictureLink, "message", text));
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONObject jsResponse = response.json.optJSONObject("response");
                // Success requires a post_id in the response; if it is absent, or reading it
                // throws, failure is reported with uniq and userId instead.
                if(jsResponse.has("post_id")) {
                    try {
                        String postId = jsResponse.getString("post_id");
                        onPostSuccessfullySent(uniq, postId, source, key, userId);
                    } catch (JSONException e) {
                        onPostFailSent(uniq, userId);
                        Log.e("VKIntegration", "failure parse response onComplete sendPostOnWall", e);
                    }
                } else {
                    onPostFailSent(uniq, userId);
                }
            }

            @Override
            public void onError(VKError error) {
                // A request error always reports failure, so every completed request ends in
                // exactly one success or failure callback.
                onPostFailSent(uniq, userId);
                Log.e("VKIntegration", "Error occured");
            }
        });
    }

    /**
     * Implemented in native code; the loaded native library must provide each of them, or a call
     * throws UnsatisfiedLinkError.
     */
    public static native void onPostSuccessfullySent(String uniq, String postId, String source, String key, String userId);
    public static native void onPostFailSent(String uniq, String userId);
    public static native void onUserInfoGot(String userID);
    public static native void onRequestFriendsResponse(String appFriends, String unavailableFriends);
    public static native void onPostLikesReceived(String postId, int likes);

    public static void requestLikesForPost(final String postId)
    {
        // owner_id is the current token's user id, so likes are counted only on the logged-in
        // user's posts; this relies on a current access token.
        VKRequest getLikes = new VKRequest("likes.getList", VKParameters.from("type", "post", "owner_id", VKSdk.getAccessToken().userId, "item_id", postId));
        getLikes.executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onComplete(VKResponse response)
            {
                JSONObject jsResponse = response.json.optJSONObject("response");
                // A missing count reports 0 likes.
                int likes = jsResponse.optInt("count",0);
                onPostLikesReceived(postId, likes);
            }
            // Errors and failed attempts are only logged, and onPostLikesReceived is not called
            // for them.
            @Override
            public void onError(VKError error)
            {
                Log.e(TAG, "Error occured");
            }
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                Log.e(TAG, "Error occured");
            }
        });
    }
}
