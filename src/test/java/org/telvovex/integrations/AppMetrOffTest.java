/*
 * With the AppMetr flag cleared before the game starts, the tracking, property, command-capture
 * and flush calls all leave AppMetr.events empty.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertTrue;

import com.appmetr.android.AppMetr;
import com.zalvera.robinson.RobinsonHarness;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A process whose Application does not start the AppMetr session (a class of its own: a fresh process). */
@LazyApplication(LazyLoad.ON)
public class AppMetrOffTest extends RobinsonHarness {
    @Test
    public void callsBeforeTheSessionStartsAreRefused() {
        // Cleared before start() so the flag is already off when the game starts.
        IntegrationConfig.mAppMetrIntegrated = false;
        start();
        AppMetrIntegration.trackSession();
        AppMetrIntegration.trackLevelUp(2, 0, 0, 0, 0, 0);
        AppMetrIntegration.LogPixAPICustomEvent("hut_built", "");
        AppMetrIntegration.trackAttachProperties("{\"$level\":2}");
        AppMetrIntegration.startCommandCapture();
        AppMetrIntegration.flush();
        assertTrue(AppMetr.events.isEmpty());
    }
}
