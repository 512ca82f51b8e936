package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialog. Facebook's pages can't be reached, so the dialog
 * shows nothing and completes with an error as soon as it is shown.
 */
public class WebDialog extends Dialog {
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onComplete(null, new FacebookException("Facebook can't be reached"));
        }
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, listener);
        }
    }
}
