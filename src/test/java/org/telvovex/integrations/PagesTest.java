/*
 * Checks that the FAQ and survey web pages are placed over the game activity at the given margins
 * and size, and that they are removed again. findWebView searches the decor view tree for the
 * page, since the helpers add it to the activity's views themselves. The survey test calls the
 * helpers from a background thread, as the game would, and checks that the callback from the page
 * reaches NativeGame and closes the page.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PagesTest extends RobinsonHarness {
    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void faqPageIsPlacedRemovedAndShownAgainAfterTheScreenIsRecreated() {
        robinson activity = start();
        CommonUtilites.showFAQPage("faq/index.html", 10, 20, 300, 200);
        ShadowLooper.idleMainLooper();
        WebView page = findWebView(activity.getWindow().getDecorView());
        // The asset path is loaded from the app's assets folder, and the four numbers become the
        // left margin, top margin, width and height.
        assertEquals("file:///android_asset/faq/index.html", shadowOf(page).getLastLoadedUrl());
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) page.getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(20, at.topMargin);
        assertEquals(300, at.width);
        assertEquals(200, at.height);

        CommonUtilites.hideFAQPage();
        ShadowLooper.idleMainLooper();
        assertNull(findWebView(activity.getWindow().getDecorView()));

        CommonUtilites.showFAQPage("faq/index.html", 10, 20, 300, 200);
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        // After destroy and a fresh start, showing the page again must put it on the new activity
        // rather than the destroyed one.
        robinson recreated = start();
        CommonUtilites.showFAQPage("faq/index.html", 0, 0, 300, 200);
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/faq/index.html",
                shadowOf(findWebView(recreated.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void surveyAnswerReachesTheGame() throws Exception {
        robinson activity = start();
        SurveyIntegration.init();
        Thread game = new Thread(() -> {
            SurveyIntegration.showSurveyPage("survey.html", 5, 6, 400, 300);
            // Both calls are made from a non-main thread; the page count below expects the second
            // call not to add a second page.
            SurveyIntegration.showSurveyPage("survey.html", 5, 6, 400, 300);
        });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals(1, ((ViewGroup) page.getParent()).getChildCount());
        assertEquals("file:///android_asset/survey.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(6, ((RelativeLayout.LayoutParams) page.getLayoutParams()).topMargin);

        // Sends the page's callback address by hand. The result carries URL-encoded JSON, which is
        // expected to reach the game decoded and to close the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "callback://result=%7B%22answer%22%3A2%7D");
        ShadowLooper.idleMainLooper();
        assertEquals("surveyComplete {\"answer\":2}", NativeGame.await("surveyComplete"));
        assertNull(findWebView(activity.getWindow().getDecorView()));
    }
}
