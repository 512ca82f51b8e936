package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

/** Stand-in for the KT olleh in-app listener. */
public interface OnInAppListener {
    void OnResultPurchase(String tr_id);

    void OnResultAPI(String api, Response data);

    void OnResultOLDAPI(String code, String message);

    void OnResultFileURL(String code, String url);

    void OnError(String errorCode, String msg);
}
