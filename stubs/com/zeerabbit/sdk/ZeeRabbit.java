package com.zeerabbit.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zeerabbit.sdk.ui.FlyerCard;

/**
 * Stand-in for the ZeeRabbit rewards SDK. Its server can't be reached: initialization completes
 * on the main thread, the user is never signed in, and a flyer card loads only while
 * {@link #availableFlyers} says the server has one.
 */
public class ZeeRabbit {
    /** Flyers the ZeeRabbit server would have for this user. */
    public static int availableFlyers = 0;

    public interface OnSdkInitializerListener {
        void onSdkInitCompleted(boolean completed);
    }

    public static class SdkInitializer {
    }

    public static SdkInitializer externalInitialize(Context context, final OnSdkInitializerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitCompleted(true);
            }
        });
        return new SdkInitializer();
    }

    public static void displaySdkHomeScreen(Context context) {
        Log.d("ZeeRabbit", "home screen: no user signed in");
    }

    public static boolean isAuthorized() {
        return false;
    }

    public static FlyerCard createFlyerCard(Context context, int viewId) {
        return new FlyerCard(viewId);
    }
}
