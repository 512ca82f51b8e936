package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' availability check: the stand-in services are present. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
