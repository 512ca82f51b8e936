/*
 * Drives the Twitter, OK and VK integrations against a started game activity without reaching the
 * real services. Twitter goes through the twitter helper, a loopback HTTP server that twitter4j is
 * pointed at by system properties and that logs every request. The login helper then walks the
 * login activity the integration starts, pretends the page redirected back, and passes the result
 * to the game. The OK test reads the address the post page loads and feeds it a return address,
 * and the VK test checks what happens when there is no session. waitFor and the bounded loops poll
 * the main looper, because network work finishes on other threads.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.telvovex.integrations.ok.OKPostOnWallActivity;
import org.telvovex.integrations.twitter.TwitterIntegration;
import org.telvovex.integrations.twitter.TwitterLoginActivity;

public class SharingTest extends RobinsonHarness {
    /**
     * Idles the main looper every 10 ms until the activity finishes, giving up after 500 rounds,
     * about five seconds.
     */
    private static void waitFor(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A loopback stand-in for Twitter's OAuth and REST endpoints, reached through twitter4j's settings. */
    private static HttpServer twitter(final List<String> requests, final int[] refusals) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + URLDecoder.decode(body.toString(), "UTF-8"));
            String answer;
            // refusals is an array so the handler lambda can count down through it: the first
            // refusals[0] request-token calls get 401, and later ones succeed.
            if (path.endsWith("request_token") && refusals[0]-- > 0) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            } else if (path.endsWith("request_token")) {
                answer = "oauth_token=rt&oauth_token_secret=rts&oauth_callback_confirmed=true";
            } else if (path.endsWith("access_token")) {
                answer = "oauth_token=at&oauth_token_secret=ats&user_id=1&screen_name=robinson";
            } else {
                answer = "{\"id\":5,\"text\":\"posted\",\"created_at\":\"Thu Dec 17 10:00:00 +0000 2026\","
                        + "\"user\":{\"id\":1,\"screen_name\":\"robinson\",\"created_at\":\"Thu Dec 17 10:00:00 +0000 2026\"}}";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // twitter4j reads these properties, so every OAuth and REST call goes to the loopback
        // server over plain HTTP.
        System.setProperty("twitter4j.http.useSSL", "false");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        return server;
    }

    private static TwitterLoginActivity login(robinson game, int expectedResult) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The integration is expected to start login with this fixed request code.
        assertEquals(29072014, started.requestCode);
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, started.intent).setup().get();
        // Waits until the login page has loaded an address or the activity has finished on its
        // own, as it does when the request token is refused.
        for (int i = 0; i < 500 && !login.isFinishing() && shadowOf(webView(login)).getLastLoadedUrl() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (expectedResult == Activity.RESULT_OK) {
            WebView page = webView(login);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/oauth/authenticate?oauth_token=rt"));
            // Stands for the page redirecting to the callback with the request token and a
            // verifier, which makes the activity trade them for an access token.
            shadowOf(page).getWebViewClient().onPageStarted(page, "oauth://robinson?oauth_token=rt&oauth_verifier=v", null);
        }
        waitFor(login);
        assertEquals(expectedResult, shadowOf(login).getResultCode());
        // The result goes back through the game's onActivityResult, where the integration picks it
        // up.
        game.onActivityResult(started.requestCode, shadowOf(login).getResultCode(), null);
        return login;
    }

    private static WebView webView(Activity activity) {
        // The login and post activities are expected to use a WebView as their entire content
        // view.
        return (WebView) shadowOf(activity).getContentView();
    }

    @Test
    public void twitterLoginPostsThePendingStatusAndLogoutForgetsTheToken() throws Exception {
        List<String> requests = new ArrayList<String>();
        // The single refusal makes the first login attempt fail.
        HttpServer server = twitter(requests, new int[] {1});
        try {
            robinson game = start();
            TwitterIntegration.twitterInit();
            assertFalse(TwitterIntegration.isLoggedIn());

            TwitterIntegration.updateStatus("Built a hut");
            login(game, Activity.RESULT_CANCELED);
            // A failed login leaves the pending status unsent and tells the game nothing.
            assertTrue(NativeGame.calls("twitter").isEmpty());

            TwitterIntegration.twitterLogin();
            login(game, Activity.RESULT_OK);
            assertEquals("twitterDidLogin", NativeGame.await("twitterDidLogin"));
            assertTrue(TwitterIntegration.isLoggedIn());
            NativeGame.await("twitter.onPostSuccessfullySent");
            assertEquals("Your tweet was posted.", ShadowToast.getTextOfLatestToast());
            // Index 3 follows the refused request token (0), the accepted one (1) and the access
            // token (2), which shows that the status held back before login is posted once login
            // succeeds.
            assertTrue(requests.get(3).startsWith("/1.1/statuses/update.json status=Built a hut&"));

            // Two posts in a row, their tasks run after both calls: each sends its own text.
            List<Runnable> tasks = new ArrayList<Runnable>();
            // Captures the AsyncTask runnables instead of running them, so both updateStatus calls
            // return before either task sends anything.
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            TwitterIntegration.updateStatus("Found water");
            TwitterIntegration.updateStatus("Lit a fire");
            ShadowPausedAsyncTask.overrideExecutor(null);
            tasks.forEach(Runnable::run);
            assertTrue(requests.get(4).startsWith("/1.1/statuses/update.json status=Found water&"));
            assertTrue(requests.get(5).startsWith("/1.1/statuses/update.json status=Lit a fire&"));

            TwitterIntegration.twitterLogout();
            assertFalse(TwitterIntegration.isLoggedIn());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void okPostPageReturnsThePostOrCancels() throws Exception {
        start();
        // The message contains an ampersand, to check that it survives being encoded into the
        // attachment.
        Intent post = new Intent().putExtra("name", "Robinson").putExtra("message", "I built a hut & a raft")
                .putExtra("pictureLink", "http://example.com/hut.png");
        OKPostOnWallActivity page = Robolectric.buildActivity(OKPostOnWallActivity.class, post).setup().get();
        WebView view = webView(page);
        for (int i = 0; i < 500 && shadowOf(view).getLastLoadedUrl() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.startsWith("http://connect.ok.ru/dk?st.cmd=WidgetMediatopicPost&st.app=YOUR_OK_APP_ID&st.attachment="));
        Uri sent = Uri.parse(url);
        String attachment = sent.getQueryParameter("st.attachment");
        assertTrue(attachment.contains("I built a hut & a raft"));
        assertEquals("okpostwall://robinson", sent.getQueryParameter("st.return"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ("st.attachment=" + attachment + "st.return=okpostwall://robinsonYOUR_OK_APP_SECRET").getBytes());
        // The expected signature is the MD5 hash of the attachment and return parameters joined
        // with the app secret, written as 32 lowercase hex digits with leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.getQueryParameter("st.signature"));

        shadowOf(view).getWebViewClient().onPageStarted(view, "okpostwall://robinson?result="
                + URLEncoder.encode("{\"type\":\"success\",\"id\":\"42\",\"signature\":\"abc\"}", "UTF-8"), null);
        // A return address with a success result finishes the page with RESULT_OK, and its id and
        // signature are copied into the result intent.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("42", shadowOf(page).getResultIntent().getStringExtra("id"));
        assertEquals("abc", shadowOf(page).getResultIntent().getStringExtra("signature"));

        OKPostOnWallActivity cancelled = Robolectric.buildActivity(OKPostOnWallActivity.class, post).setup().get();
        view = webView(cancelled);
        shadowOf(view).getWebViewClient().onPageStarted(view, "okpostwall://robinson?result="
                + URLEncoder.encode("{\"type\":\"error\"}", "UTF-8"), null);
        assertTrue(cancelled.isFinishing());
        // Any other result type finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void vkWithoutASessionTellsTheGameNothing() {
        start();
        assertFalse(VKIntegration.isLoggedIn());
        VKIntegration.login();
        VKIntegration.requestFriendsList();
        VKIntegration.sendPostOnWall("Robinson", "I built a hut", "photo1_2", "u1", "wall", "k", "1");
        ShadowLooper.idleMainLooper();
        // Without a session, login, the friend list request and the wall post all leave the game
        // without a single vk. call.
        assertTrue(NativeGame.calls("vk.").isEmpty());
        assertFalse(VKIntegration.isLoggedIn());
        try {
            VKIntegration.requestLikesForPost("7");
            throw new AssertionError("likes need a session's token");
        } catch (NullPointerException expected) {
            // No session, no token whose user's wall to count likes on.
        }
        // Loading from an address the test expects to fail gives null.
        assertNull(VKIntegration.vkLoadImageFromURL("http://127.0.0.1:1/none.png"));
    }
}
