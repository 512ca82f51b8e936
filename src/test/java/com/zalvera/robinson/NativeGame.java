/*
 * Stands in for the native game library in tests. Each shadow class replaces the static native
 * methods of one integration class and records the call as text in a list shared by all of them.
 * The harness lists these shadows in its Config and clears the list after every test. Tests read
 * the list through calls(), filter it by prefix, or wait with await(), which runs the main looper
 * until the game has been told something.
 */
package com.zalvera.robinson;

import java.util.ArrayList;
import java.util.List;

import com.zalvera.robinson.download.DownloaderClientImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.telvovex.integrations.AppMetrIntegration;
import org.telvovex.integrations.BillingIntegration;
import org.telvovex.integrations.CommonUtilites;
import org.telvovex.integrations.FacebookIntegration;
import org.telvovex.integrations.VKIntegration;
import org.telvovex.integrations.twitter.TwitterIntegration;

/**
 * The native game library, as the tests see it: test-only shadows of the project's native
 * methods. Each call the Java side makes into the game is recorded as "Class.method args".
 */
public class NativeGame {
    /**
     * Static, so it lives across tests in the process. Writers go through record() and readers
     * through calls(), and both lock on the list itself. Tests may also clear it directly.
     */
    public static final List<String> calls = new ArrayList<String>();
    /** What the game answers when asked to handle back. */
    public static boolean handlesBack;

    /**
     * Synchronized because calls can arrive from service and background threads while the test
     * thread reads, and ArrayList does no locking of its own.
     */
    static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static List<String> calls() {
        synchronized (calls) {
            // Returns a copy, so callers can iterate while other threads keep recording.
            return new ArrayList<String>(calls);
        }
    }

    /** The calls whose method name starts with prefix. */
    public static List<String> calls(String prefix) {
        // Matches the whole recorded text by prefix. For example, "vk." picks every VK call, and
        // "registerPushId" matches "registerPushId abc".
        List<String> matching = new ArrayList<String>();
        for (String call : calls()) {
            if (call.startsWith(prefix)) {
                matching.add(call);
            }
        }
        return matching;
    }

    /** Waits up to 5 s, running the main looper, for a call that starts with prefix. */
    public static String await(String prefix) {
        // 500 rounds with a 10 ms sleep give roughly 5 s. Each round first runs posted main-thread
        // work and then scans a fresh snapshot. The earliest matching call is returned, not the
        // newest, so tests clear the list before waiting for a repeat.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String call : calls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // The message lists every recorded call so a failing test shows what the game was told
        // instead.
        throw new AssertionError("the game was not told " + prefix + "; it was told " + calls());
    }

    /**
     * Each Implementation method replaces the body of the static method with the same name and
     * parameters in the class named by Implements.
     */
    @Implements(CommonUtilites.class)
    public static class ShadowCommonUtilites {
        @Implementation
        protected static boolean nativeOnBackPressed() {
            record("nativeOnBackPressed");
            // Answers with handlesBack, which tests set and the harness resets to false.
            return handlesBack;
        }

        @Implementation
        protected static void alertDialogResponse() {
            // The thread name is recorded so tests can check which thread delivered the dialog
            // answer.
            record("alertDialogResponse on " + Thread.currentThread().getName());
        }

        @Implementation
        protected static void alertDialogQuestionResponse(int answer) {
            record("alertDialogQuestionResponse " + answer + " on " + Thread.currentThread().getName());
        }

        @Implementation
        protected static String getLocalizableString(String tag) {
            // Nothing is recorded. The tag comes back in brackets, for example "title" becomes
            // "[title]", so looked-up text is easy to spot.
            return "[" + tag + "]";
        }

        @Implementation
        protected static void registerPushId(String id) {
            record("registerPushId " + id);
        }

        @Implementation
        protected static void surveyComplete(String json) {
            record("surveyComplete " + json);
        }
    }

    @Implements(BillingIntegration.class)
    public static class ShadowBillingIntegration {
        @Implementation
        protected static void purchaseCancelled(String item) {
            record("purchaseCancelled " + item);
        }

        @Implementation
        protected static void purchaseFailed(String item) {
            record("purchaseFailed " + item);
        }

        @Implementation
        protected static void purchaseCompleted(String item, String orderId, long purchaseTime, String notifyId) {
            // Only the item and the order id are recorded; the purchase time and notifyId are
            // dropped.
            record("purchaseCompleted " + item + " " + orderId);
        }

        @Implementation
        protected static void purchaseItemUnavailable(String item, boolean requeried) {
            // The requeried flag is not recorded.
            record("purchaseItemUnavailable " + item);
        }

        @Implementation
        protected static void purchaseBillingUnavailable(String item) {
            record("purchaseBillingUnavailable " + item);
        }

        @Implementation
        protected static void purchaseUpdateInfo(String item, boolean available, int priceMicros, float price,
                String priceText, String description) {
            // The availability flag and priceMicros are not recorded. The float price is printed
            // by string concatenation, so 0.99f appears as "0.99".
            record("purchaseUpdateInfo " + item + " " + price + " " + priceText + " " + description);
        }
    }

    @Implements(FacebookIntegration.class)
    public static class ShadowFacebookIntegration {
        @Implementation
        protected static void facebookDidLogin() {
            record("facebookDidLogin");
        }

        @Implementation
        protected static void facebookDidNotLogin() {
            record("facebookDidNotLogin");
        }

        @Implementation
        protected static void onFacebookDidLoginFinish() {
            record("onFacebookDidLoginFinish");
        }

        @Implementation
        protected static void facebookRequestLoggedInUserFriendsResponse(String friends) {
            record("facebookRequestLoggedInUserFriendsResponse " + friends);
        }

        @Implementation
        protected static void onPostSuccessfullySent(String objectId, String postId, String source, String key) {
            // Only the post id is recorded out of the four arguments.
            record("onPostSuccessfullySent " + postId);
        }

        @Implementation
        protected static void onFacebookPageDidLiked() {
            record("onFacebookPageDidLiked");
        }

        @Implementation
        protected static void onOpenGraphActionSent(int status, int id) {
            record("onOpenGraphActionSent " + status + " " + id);
        }
    }

    @Implements(TwitterIntegration.class)
    public static class ShadowTwitterIntegration {
        @Implementation
        protected static void twitterDidLogin() {
            record("twitterDidLogin");
        }

        @Implementation
        protected static void onPostSuccessfullySent() {
            // The "twitter." prefix keeps this apart from Facebook's call of the same name in
            // calls() filters.
            record("twitter.onPostSuccessfullySent");
        }
    }

    @Implements(VKIntegration.class)
    public static class ShadowVKIntegration {
        @Implementation
        protected static void onPostSuccessfullySent(String uniq, String postId, String source, String key, String userId) {
            // The "vk." prefix means a filter on "onPostSuccessfullySent" matches only the
            // Facebook call.
            record("vk.onPostSuccessfullySent " + postId);
        }

        @Implementation
        protected static void onPostFailSent(String uniq, String userId) {
            record("vk.onPostFailSent " + uniq);
        }

        @Implementation
        protected static void onUserInfoGot(String userID) {
            record("vk.onUserInfoGot " + userID);
        }

        @Implementation
        protected static void onRequestFriendsResponse(String appFriends, String unavailableFriends) {
            // Only the app friends are recorded, not the unavailable ones.
            record("vk.onRequestFriendsResponse " + appFriends);
        }

        @Implementation
        protected static void onPostLikesReceived(String postId, int likes) {
            record("vk.onPostLikesReceived " + postId + " " + likes);
        }
    }

    @Implements(AppMetrIntegration.class)
    public static class ShadowAppMetrIntegration {
        @Implementation
        protected static void executeCommand(String commandId, String properties) {
            record("executeCommand " + commandId + " " + properties);
        }
    }

    @Implements(DownloaderClientImpl.class)
    public static class ShadowDownloaderClientImpl {
        @Implementation
        protected static void notifyDownloadComplete() {
            record("notifyDownloadComplete");
        }

        @Implementation
        protected static void notifyDownloadProgress(int total, int progress) {
            // Total is recorded before progress.
            record("notifyDownloadProgress " + total + " " + progress);
        }

        @Implementation
        protected static void notifyDownloadState(int state, String stateDescription) {
            record("notifyDownloadState " + state + " " + stateDescription);
        }

        @Implementation
        protected static void showFatalAlert(String error) {
            record("showFatalAlert " + error);
        }
    }
}
