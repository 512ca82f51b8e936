/*
 * Drives the ZeeRabbit SDK through static calls. init starts the SDK on the UI thread, and
 * showZeeRabbit, requestFlyer and isAuthorized start init instead of acting while the SDK is not
 * ready. Shared static state links them: initializer marks an init in progress or done, and inited
 * holds the last completion result. requestFlyerAfterInit defers one flyer request until init
 * succeeds, and mFlyerCard marks a flyer load in flight. activityOnCreate adds the zeerabbit_flyer
 * layout to the activity, and flyer cards are created with the zee_flyer_view resource id.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvera.robinson.ResourceUtils;
import com.zeerabbit.sdk.ZeeRabbit;
import com.zeerabbit.sdk.ui.FlyerCard;

public class ZeeRabbitIntegration {
    private static String TAG = ZeeRabbitIntegration.class.getSimpleName();
    /**
     * Non-null from the start of init until a failed completion; after a successful init it is
     * kept, so init does not start again.
     */
    private static ZeeRabbit.SdkInitializer initializer;
    private static boolean inited = false;
    /**
     * Set when a flyer is requested before init completes, and cleared when that request is
     * replayed after a successful init.
     */
    private static boolean requestFlyerAfterInit = false;

    /**
     * volatile because requestFlyer reads it on the calling thread, while it is set and cleared on
     * the UI thread.
     */
    private static volatile FlyerCard mFlyerCard = null;

    public static void init() {
        if(IntegrationConfig.mZeeRabbitIntegrated) {
            BaseIntegration.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An initialization already under way is not started again.
                        if (initializer != null) {
                            return;
                        }
                        Context context = BaseIntegration.getContext();

                        initializer = ZeeRabbit.externalInitialize(context, new ZeeRabbit.OnSdkInitializerListener() {
                            @Override
                            public void onSdkInitCompleted(boolean completed) {
                                // A failed init clears initializer so a later call can retry; any
                                // deferred flyer request stays pending until some later init
                                // succeeds.
                                inited = completed;
                                if (!completed) {
                                    initializer = null;
                                }
                                Log.d(TAG, String.format("onSdkInitCompleted = %s", completed ? "true" : "false"));
                                if(inited && requestFlyerAfterInit) {
                                    Log.d(TAG, "requestFlyer from init");
                                    requestFlyerAfterInit = false;
                                    requestFlyer();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    public static void activityOnCreate(Activity activity) {
        if(IntegrationConfig.mZeeRabbitIntegrated) {
            LayoutInflater ltInflater = activity.getLayoutInflater();
            // Inflated without a parent and added on top of the existing content at wrap_content
            // size.
            View flyer = ltInflater.inflate(ResourceUtils.layout("zeerabbit_flyer"), null);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            activity.addContentView(flyer, prms);
        }
    }

    public static void showZeeRabbit() {
        if (IntegrationConfig.mZeeRabbitIntegrated) {
            // Calling before init completes only starts init and does not show the home screen, so
            // the caller must call again later.
            if(!inited) {
                init();
            } else {
                ZeeRabbit.displaySdkHomeScreen(BaseIntegration.getContext());
            }
        }
    }

    public static void requestFlyer() {
        if(IntegrationConfig.mZeeRabbitIntegrated) {
            // While a card is still loading, this request is served by its result.
            if(mFlyerCard != null) {
                return;
            }
            BaseIntegration.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, String.format("requestFlyer = %s", inited ? "true" : "false"));
                    if (!inited) {
                        // This request is replayed from the init completion callback once init
                        // succeeds.
                        requestFlyerAfterInit = true;
                        init();
                    } else {
                        // The Handler is created on the UI thread, so handleMessage runs there. An
                        // arg1 of 0 tries to show the flyer, -3850 means none is available, and
                        // any other value is logged as an error. Every outcome clears mFlyerCard,
                        // which lets the next request through.
                        Message msg = Message.obtain(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.arg1 == 0) {
                                    Log.d(TAG, "Try show flyer.");
                                    if (mFlyerCard != null) mFlyerCard.showFlyer();
                                } else if (msg.arg1 == -3850) {
                                    Log.d(TAG, "Can not createFlyerCard. No flyers. (NO_FLYERCARD_AVAILABLE)");
                                } else {
                                    Log.d(TAG, "Can not createFlyerCard. Error " + msg.arg1);
                                }
                                mFlyerCard = null;
                            }
                        });
                        // Checked again on the UI thread, since two calls can both pass the
                        // earlier check before either runnable runs.
                        if(mFlyerCard == null) {
                            mFlyerCard = ZeeRabbit.createFlyerCard(BaseIntegration.getContext(), ResourceUtils.id("zee_flyer_view"));
                            mFlyerCard.load(msg);
                        }
                    }
                }
            });
        }
    }

    public static boolean isAuthorized() {
        boolean result = false;
        if (IntegrationConfig.mZeeRabbitIntegrated) {
            // Returns false while init is unfinished, even though init is started here; true only
            // after init succeeds and the SDK reports authorization.
            if(!inited) {
                init();
            } else {
                Log.d(TAG, "ZeeRabbit isAuthorized() return " + ZeeRabbit.isAuthorized() );
                result = ZeeRabbit.isAuthorized();
            }
        }
        return result;
    }
}
