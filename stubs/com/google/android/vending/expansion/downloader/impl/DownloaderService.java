package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the expansion downloader library's download service. Each start runs the licence
 * check, whose server can't be reached: it always refuses, so nothing is downloaded and the state
 * becomes STATE_FAILED_UNLICENSED. A client that connects is sent the progress and the state.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.getData().getParcelable("EMH");
                    sendProgress();
                    sendState();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    flags = msg.getData().getInt("flags");
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        Log.w(TAG, "licence check refused (key " + getPublicKey().length() + " chars, flags " + flags + ")");
        state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        sendState();
    }

    private void send(int what, Bundle data) {
        if (client == null) {
            return;
        }
        Message m = Message.obtain(null, what);
        m.setData(data);
        try {
            client.send(m);
        } catch (RemoteException e) {
            client = null;
        }
    }

    private void sendState() {
        Bundle b = new Bundle();
        b.putInt("newState", state);
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, b);
    }

    private void sendProgress() {
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, new DownloadProgressInfo(0, 0, 0, 0).toBundle());
    }
}
