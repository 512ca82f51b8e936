package org.telvovex.integrations;

import android.content.Context;
import android.util.Log;

/**
 * Partytrack install tracking of the Japanese Google Play build (IS_GPLAY_JAPAN). Its SDK is not
 * part of this project: a start is only logged.
 */
public class PartytrackIntegration {
    public static void start(Context context) {
        Log.i("Partytrack", "start " + context.getPackageName());
    }
}
