package org.telvovex.integrations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Posts a local or push notification from the extras notify_message and notify_id. Tapping it
 * opens the game, or the market address in redirect_to_market when that extra is given. A later
 * notification with the same id replaces the earlier one.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("notify_message");
        int notifyId = intent.getIntExtra("notify_id", 0);
        String marketUrl = intent.getStringExtra("redirect_to_market");
        if (message == null) {
            Log.w(TAG, "no message to notify");
            return;
        }

        Intent open;
        if (marketUrl != null && marketUrl.length() != 0) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        } else {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, open, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
    }
}
