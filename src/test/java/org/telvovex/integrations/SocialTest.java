/*
 * Exercises the Facebook integration when no session is granted: each test starts the harness,
 * calls FacebookIntegration, runs the main looper so posted callbacks fire, and compares the
 * recorded NativeGame reports. told() narrows the record to Facebook and Open Graph reports.
 * clearCalls() drains the looper before emptying the record, so one step's reports can't leak into
 * the next assertion. The last test drives the publish-prompt throttle through its stored
 * attributes and the Japan flag.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class SocialTest extends RobinsonHarness {
    /** What the game heard from Facebook. */
    private static java.util.List<String> told() {
        java.util.List<String> facebook = new java.util.ArrayList<String>();
        for (String call : NativeGame.calls()) {
            // The substring "acebook" matches both casings, so "facebookDidNotLogin" and
            // "onFacebookDidLoginFinish" both pass; Open Graph reports are matched by prefix.
            if (call.contains("acebook") || call.startsWith("onOpenGraph")) {
                facebook.add(call);
            }
        }
        return facebook;
    }

    private static void clearCalls() {
        // Runs the pending callbacks first, so their reports are cleared too instead of landing in
        // the next check.
        ShadowLooper.idleMainLooper();
        NativeGame.calls.clear();
    }

    @Test
    public void facebookLoginIsRefusedAndTheGameIsToldSo() {
        start();
        controller.pause().resume();
        FacebookIntegration.facebookLogin();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("facebookDidNotLogin"), told());
        assertFalse(FacebookIntegration.isLoggedIn());
    }

    @Test
    public void facebookRequestsWithoutASessionTellTheGameWhatTheirCodeSays() {
        start();
        FacebookIntegration.facebookRequestLoggedInUserInfo();
        ShadowLooper.idleMainLooper();
        // A user-info request gives two reports, in this order: the login-finish report, then the
        // refusal.
        assertEquals(Arrays.asList("onFacebookDidLoginFinish", "facebookDidNotLogin"), told());

        clearCalls();
        FacebookIntegration.facebookPostOnWallCustomMessage("name", "caption", "http://p", "http://l", "u", "s", "k");
        FacebookIntegration.facebookInviteFriends("title", "message");
        FacebookIntegration.facebookRequestPageWasLiked();
        FacebookIntegration.facebookRequestLikesForPost("post_1");
        ShadowLooper.idleMainLooper();
        // One refusal per request, four in all.
        assertEquals(Arrays.asList("facebookDidNotLogin", "facebookDidNotLogin", "facebookDidNotLogin", "facebookDidNotLogin"), told());
        // The loader must return null for this address rather than throw.
        assertNull(FacebookIntegration.facebookLoadImageFromURL("http://127.0.0.1:1/none.png"));
    }

    @Test
    public void facebookFriendsRequestIsNotStuckAfterACallWithoutASession() {
        start();
        FacebookIntegration.facebookRequestLoggedInUserFriends();
        ShadowLooper.idleMainLooper();
        // A second call after the first refusal must still run and report, not be dropped.
        FacebookIntegration.facebookRequestLoggedInUserFriends();
        ShadowLooper.idleMainLooper();
        // Each call tries to open a session; none is granted, so the game hears of it each time.
        assertEquals(Arrays.asList("facebookDidNotLogin", "facebookDidNotLogin"), told());
    }

    @Test
    public void openGraphActionWithoutAPublishSessionReportsFailure() throws Exception {
        start();
        FacebookIntegration.sendOpenGraphAction("build", "hut", "id=1", 7);
        ShadowLooper.idleMainLooper();
        // The first onOpenGraphActionSent report must carry 1 followed by the 7 passed as the last
        // argument.
        assertEquals("onOpenGraphActionSent 1 7", NativeGame.calls("onOpenGraphActionSent").get(0));
    }

    @Test
    public void publishPromptsAreThrottled() {
        start();
        assertTrue(FacebookIntegration.allowRequestPublishPermissions());
        // Recording a request raises the stored count from 0 to 1 and blocks an immediate second
        // prompt.
        FacebookIntegration.rememberPublishRequestTime();
        assertEquals("1", CommonUtilites.getAttribute("FB_PP_REQUEST_COUNT", "0"));
        assertFalse(FacebookIntegration.allowRequestPublishPermissions());

        // With the last time reset to 0, a count of 1 is allowed again; a count of 5 is refused
        // even then, and a non-numeric count is allowed.
        CommonUtilites.setAttribute("FB_PP_REQUEST_LAST_TIME", "0");
        assertTrue(FacebookIntegration.allowRequestPublishPermissions());
        CommonUtilites.setAttribute("FB_PP_REQUEST_COUNT", "5");
        assertFalse(FacebookIntegration.allowRequestPublishPermissions());
        CommonUtilites.setAttribute("FB_PP_REQUEST_COUNT", "many");
        assertTrue(FacebookIntegration.allowRequestPublishPermissions());

        IntegrationConfig.IS_GPLAY_JAPAN = true;
        try {
            assertFalse(FacebookIntegration.allowRequestPublishPermissions());
        } finally {
            // The flag is static, so it is restored even when the assertion fails.
            IntegrationConfig.IS_GPLAY_JAPAN = false;
        }
    }
}
