package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/** Stand-in for the expansion downloader library's service side: a proxy that sends messages. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 5;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, Bundle data) {
                Message m = Message.obtain(null, what);
                m.setData(data);
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    Log.e("DownloaderService", "send failed", e);
                }
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, new Bundle());
            }

            @Override
            public void setDownloadFlags(int flags) {
                Bundle b = new Bundle();
                b.putInt("flags", flags);
                send(MSG_SET_DOWNLOAD_FLAGS, b);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Bundle b = new Bundle();
                b.putParcelable("EMH", clientMessenger);
                send(MSG_REQUEST_CLIENT_UPDATE, b);
            }
        };
    }
}
