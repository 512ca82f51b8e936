package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SurveyIntegration {

    public static void init() {
    	// The null check keeps repeated init calls from stacking extra containers over the
    	// activity.
    	if (webViewSurveyContent == null) {
    	    Activity activity = BaseIntegration.getActivity();
    	    Context context = BaseIntegration.getContext();    	
    	    webViewSurveyContent = new RelativeLayout(context);
      	    LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
          		  ViewGroup.LayoutParams.FILL_PARENT,
          		  ViewGroup.LayoutParams.FILL_PARENT);
      	    //create web view content
      	    activity.addContentView(webViewSurveyContent, prms );
    	}    	
    }

    public static void done() {
    	// Only the reference is dropped; show and hide then return at once until init runs again.
    	webViewSurveyContent = null;
    }    
	  
    private static WebView webViewSurvey = null;
    private static RelativeLayout webViewSurveyContent = null;
    
    public static void showSurveyPage(final String surveyPage, final int x, final int y, final int w, final int h ) { 
      if (webViewSurveyContent == null)
    	  return;  	
      // Checked on the calling thread so a survey already showing is left as it is; a second check
      // runs on the UI thread.
      if (webViewSurvey == null) {
    	  Activity activity = BaseIntegration.getActivity();
    	  final Context context = BaseIntegration.getContext();    	
    	  activity.runOnUiThread(new Runnable() {
    		public void run() {
    			try {
    			// A call posted before this one ran has already placed the survey.
    			if (webViewSurvey != null)
    			    return;
    			webViewSurvey = new WebView(context);
    			webViewSurvey.setVerticalScrollBarEnabled(false);
    			webViewSurvey.setHorizontalScrollBarEnabled(false);
    			// The page is loaded from the app's assets folder, with JavaScript enabled just
    			// below.
    			webViewSurvey.loadUrl("file:///android_asset/"+surveyPage);
    			webViewSurvey.setBackgroundColor(0xFFFFFF);
    			webViewSurvey.getSettings().setJavaScriptEnabled(true);
    			webViewSurvey.setWebViewClient(new WebViewClient() {
                   @Override
    	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	   Log.i("URL", url);
	           
                	   // Every path except a decoding failure returns false, leaving the WebView
                	   // to load the URL itself; a failed decode returns true without hiding the
                	   // survey.
                	   if (url.startsWith("callback://")) {
    	           
                	     String json = "";
                	     try {
                              json = URLDecoder.decode(url,
                            	  "UTF-8").substring(18);
                          } catch (UnsupportedEncodingException e) {
                               Log.e("Error in decode URL process.", e.toString());
                               return true;
                           }

                          // Called on the UI thread, so runOnUiThread runs the removal at once,
                          // before surveyComplete gets the result.
                          SurveyIntegration.hideSurveyPage(); //close surveys web view  
                	      Log.i("Json", json);
    			    
                	      CommonUtilites.surveyComplete(json);
                	   
               	       }
	               return false;
    	            }
                });
    	        webViewSurvey.requestFocus(View.FOCUS_DOWN);
    			webViewSurvey.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Taking focus on each press or release lets fields in the page receive
						// keyboard input; returning false still lets the WebView handle the touch.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
						}
						return false;
					}
				});    	        
    			//create layout params
    			RelativeLayout.LayoutParams prmsSurvey = new RelativeLayout.LayoutParams( w, h);
    			// The web view is sized w by h and offset x, y from the container's top-left
    			// corner.
    			prmsSurvey.leftMargin = x;
                prmsSurvey.topMargin  = y;
                //add web view
                webViewSurveyContent.addView(webViewSurvey, prmsSurvey);
    		} catch (Exception e) {
    			Log.e("SurveyIntegration", e.toString());
    		}
    	  }
    	});
      }
    }
    
    public static void hideSurveyPage() {
    	//if null - so it was not created. No need to hide
    	if (webViewSurveyContent == null)
    	    return;
    	if (webViewSurvey == null)
    	    return;
  	    Activity activity = BaseIntegration.getActivity();  
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			try {
    				// Both fields are checked again on the UI thread, since done or another hide
    				// may have run after this was posted.
    				if (webViewSurveyContent != null)
    				    webViewSurveyContent.removeAllViews();
    				if (webViewSurvey != null) {
    				    webViewSurvey.clearView();
    				    // Clearing the field lets the next showSurveyPage build a new WebView.
    				    webViewSurvey = null;
    				}
    			} catch (Exception e) {
    			}
    		}	    		
        });
    }   	
}
