/*
 * Gives native code one shared MobiTwitter client. twitterInit creates it, and login, logout and
 * status updates run on the activity's UI thread. Results go back through the three native
 * callbacks. twitterInit must run first, because the other methods use the client without a null
 * check.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.twitter.android.MobiTwitter;
import com.twitter.android.TwitterDialogError;
import com.twitter.android.TwitterError;

public class TwitterIntegration
{
    private static MobiTwitter twitter = null;
    
    public static void twitterInit(String consumerKey, String consumerSecret)
    {
        Activity activity = BaseIntegration.getActivity();
        
        // The client is created only once; later calls with other keys keep the first client.
        if (twitter == null) {
            twitter = new MobiTwitter(activity, consumerKey, consumerSecret);
        }
    }
    
    public static void twitterDiscardCredentials()
    {
        Activity activity = BaseIntegration.getActivity();
        
        twitter.clearCredentials(activity);
    }
    
    public static void twitterLogin()
    {
        final Activity activity = BaseIntegration.getActivity();
        final Context context = BaseIntegration.getContext();
        
        activity.runOnUiThread(
                new Runnable() {
                    public void run() 
                    {
                        // Success calls twitterDidLogin. Twitter and dialog errors call
                        // twitterDidNotLogin(false), and a user cancel calls
                        // twitterDidNotLogin(true), so native code can tell a cancel apart from a
                        // failure.
                        twitter.authorize(activity, context, new MobiTwitter.TwitterDialogListener() {
                            
                            public void onComplete(Bundle values) {
                                twitterDidLogin();
                            }

                            public void onTwitterError(TwitterError e) {
                                twitterDidNotLogin(false);
                            }
                            
                            public void onError(TwitterDialogError e) {
                                twitterDidNotLogin(false);
                            }

                            public void onCancel() {
                                twitterDidNotLogin(true);
                            }
                            
                        });
                    }
                }
        );
    }
    
    public static void twitterLogout()
    {
        final Activity activity = BaseIntegration.getActivity();
        
        activity.runOnUiThread(
                new Runnable() {
                    public void run() 
                    {
                        twitter.logout(activity);
                        // twitterDidLogout is reported on the UI thread right after logout
                        // returns; there is no failure path.
                        twitterDidLogout();
                    }
                }
        );
    }
    
    public static boolean twitterIsSessionValid()
    {
        // Runs on the caller's thread, unlike the methods that post to the UI thread.
        return twitter.isSessionValid();
    }
    
    public static void twitterUpdateStatus(final String status)
    {
        Activity activity = BaseIntegration.getActivity();
        
        activity.runOnUiThread(
                new Runnable() {
                    public void run() 
                    {
                        // No listener is given, so the result of the status update is never
                        // reported back to native code.
                        twitter.updateStatus(status);
                    }
                }
        );
    }
    
    public native static void twitterDidLogin();
    public native static void twitterDidLogout();
    public native static void twitterDidNotLogin(boolean cancelled);
}
