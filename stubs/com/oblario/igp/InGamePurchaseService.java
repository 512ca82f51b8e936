package com.oblario.igp;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Oblario games app's purchase service (another app). Asked for a purchase
 * (message 1), it answers "cancelled" (3) while unpaid; paid (a test sets {@link #paid}), its
 * purchase screen succeeds and it broadcasts REBIND so the game redeems. Asked to redeem (5), it
 * confirms the item (2) with the game's nonce, but it has no private key to sign with, so the
 * signature is empty. Error texts that a game sends back (6) are kept in {@link #errors}.
 */
public class InGamePurchaseService extends Service {
    private static final String TAG = "InGamePurchaseService";
    private static final String P = "com.oblario.igp.";

    /** Whether the games app takes payment; only tests set it. */
    public static boolean paid = false;
    /** Error texts that games sent back. */
    public static final List<String> errors = new ArrayList<String>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle in = msg.getData();
            String item = in.getString(P + "i");
            switch (msg.what) {
                case 1:
                    if (paid) {
                        sendBroadcast(new Intent(P + "REBIND").putExtra(P + "pn", in.getString(P + "pn"))
                                .putExtra(P + "gn", in.getString(P + "gn")).putExtra(P + "i", item));
                    } else {
                        reply(msg, 3, new Bundle());
                    }
                    break;
                case 5:
                    Bundle data = new Bundle();
                    try {
                        data.putString(P + "item_data", new JSONObject().put("ItemName", item)
                                .put("Nonce", (int) in.getLong(P + "nonce")).toString());
                    } catch (JSONException e) {
                        reply(msg, 7, new Bundle());
                        return;
                    }
                    data.putString(P + "signature", "");
                    data.putString(P + "transaction_id", UUID.randomUUID().toString());
                    reply(msg, 2, data);
                    break;
                case 6:
                    errors.add(in.getString(P + "error_text"));
                    break;
                default:
                    Log.d(TAG, "message " + msg.what);
            }
        }
    });

    private void reply(Message request, int what, Bundle data) {
        Message answer = Message.obtain(null, what);
        answer.setData(data);
        answer.replyTo = messenger;
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            Log.e(TAG, "reply failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
