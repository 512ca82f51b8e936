/*
 * Starts GCMIntentService with a copy of each received broadcast and keeps the device awake while
 * the service runs. Each start gets a new id in its extras, and its partial wake lock is stored
 * under that id until completeWakefulIntent releases it or its 60-second timeout ends it.
 */
package com.zalvera.robinson;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

/**
 * Receives GCM push messages and hands them to GCMIntentService, holding a wake lock until the
 * service calls completeWakefulIntent for that intent.
 */
public class GCMCommonBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GCMReceiver";
    private static final String EXTRA_WAKE_LOCK_ID = "com.zalvera.robinson.wakelockid";
    /**
     * Guarded by wakeLocks itself, along with nextId; ids start at 1, so the default 0 read by
     * completeWakefulIntent never matches a lock.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class));
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "robinson:gcm");
        lock.setReferenceCounted(false);
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // If the service can't be started, no lock is acquired or stored.
            if (context.startService(service) == null) {
                Log.w(TAG, "GCMIntentService could not be started");
                return;
            }
            lock.acquire(60 * 1000);
            wakeLocks.put(id, lock);
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        // Intents without the id read 0 and get false back.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock lock = wakeLocks.get(id);
            if (lock == null) {
                return false;
            }
            lock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
