package com.zalvera.robinson;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's rule for service intents: Android refuses implicit ones only to apps that target
 * Lollipop or later. Robolectric refuses them always; this app targets an older SDK.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
