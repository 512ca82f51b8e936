package com.zeerabbit.sdk.ui;

import android.os.Message;
import android.util.Log;

import com.zeerabbit.sdk.ZeeRabbit;

/**
 * Stand-in for the ZeeRabbit flyer card. load answers through the message: arg1 0 when a flyer
 * was loaded, -3850 when the server has none.
 */
public class FlyerCard {
    private final int viewId;
    private boolean loaded;

    public FlyerCard(int viewId) {
        this.viewId = viewId;
    }

    public void load(Message message) {
        synchronized (ZeeRabbit.class) {
            loaded = ZeeRabbit.availableFlyers > 0;
            if (loaded) {
                ZeeRabbit.availableFlyers--;
            }
        }
        message.arg1 = loaded ? 0 : -3850;
        message.sendToTarget();
    }

    public void showFlyer() {
        Log.d("ZeeRabbit", loaded ? "flyer shown in view " + viewId : "no flyer loaded to show");
    }
}
