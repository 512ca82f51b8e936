package com.feelingk.lguiab.vo;

import android.app.Activity;

import com.feelingk.lguiab.LguIAPLib;

/** Stand-in for the LG U+ store's library settings. */
public class IAPLibSetting {
    public final String appId;
    public final LguIAPLib.OnClientListener listener;

    public IAPLibSetting(Activity activity, String appId, String bpIP, String bpPort, boolean commercialServer,
            LguIAPLib.OnClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }
}
