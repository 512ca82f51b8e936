/*
 * Shows an HTML page from the app's assets in a WebView, placed inside a full-screen
 * RelativeLayout that init adds over the activity content. showFAQPage does nothing until init has
 * run. It creates the WebView on the UI thread only when none is shown, with its top-left corner
 * at x,y and a size of w by h. hideFAQPage removes and destroys that WebView on the UI thread.
 * done only clears both references and leaves the container attached to the activity.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Show help page from html file in assets folder to user.
 * */
public class FaqIntegration
{
    /**
     * Assigned inside the posted runnable, so a showFAQPage call made before that runnable
     * executes still sees null.
     */
    private static WebView webViewFAQ = null;
    private static RelativeLayout webViewFAQContent = null;

    public static void init()
    {
        // This guard means repeated init calls add only one container.
        if (webViewFAQContent == null)
        {
            Activity activity = BaseIntegration.getActivity();
            Context context = BaseIntegration.getContext();

            webViewFAQContent = new RelativeLayout(context);
            // FILL_PARENT in both directions makes the container cover the whole content area.
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            activity.addContentView(webViewFAQContent, prms);
        }
    }
    public static void done()
    {
        webViewFAQContent = null;
        webViewFAQ = null;
    }

    public static void showFAQPage(final String faqPage, final int x, final int y, final int w, final int h)
    {
        if (webViewFAQContent != null)
        {
            if (webViewFAQ == null)
            {
                Activity activity = BaseIntegration.getActivity();
                final Context context = BaseIntegration.getContext();

                activity.runOnUiThread
                (
                    new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                webViewFAQ = new WebView(context);
                                webViewFAQ.setVerticalScrollBarEnabled(false);
                                webViewFAQ.setHorizontalScrollBarEnabled(false);
                                webViewFAQ.loadUrl("file:///android_asset/" + faqPage);
                                // Alpha 0 makes the WebView background fully transparent, so the
                                // game shows through wherever the page draws no background.
                                webViewFAQ.setBackgroundColor(0x00FFFFFF);

                                RelativeLayout.LayoutParams prmsFaq = new RelativeLayout.LayoutParams(w, h);

                                // The margins place the WebView at pixel offset x,y inside the
                                // full-screen container.
                                prmsFaq.leftMargin = x;
                                prmsFaq.topMargin = y;

                                webViewFAQContent.addView(webViewFAQ, prmsFaq);
                            }
                            catch (Exception e)
                            {
                                Log.e("FaqIntegration", e.toString());
                            }
                        }
                    }
                );
            }
        }
    }

    public static void hideFAQPage()
    {
        // Nothing is posted when no page is open or init has not run.
        if (webViewFAQContent != null && webViewFAQ != null)
        {
            Activity activity = BaseIntegration.getActivity();
            activity.runOnUiThread
            (
                    new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // Rechecked inside the runnable because done may clear the fields
                                // before it runs.
                                if (webViewFAQContent != null)
                                    webViewFAQContent.removeAllViews();
                                if (webViewFAQ != null)
                                {
                                    // The view is destroyed and the reference cleared, so the next
                                    // showFAQPage builds a fresh WebView.
                                    webViewFAQ.clearView();
                                    webViewFAQ.destroy();
                                    webViewFAQ = null;
                                }
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
            );
        }
    }
}
