package com.zalvera.robinson;

import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.telvovex.integrations.BaseIntegration;

/**
 * Base of the tests: the game screen started as a device starts it, with the native game's
 * calls recorded. After each test the screen is destroyed and what a new process would not
 * remember is forgotten: the integration listeners that the Application registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceIntents.class, NativeGame.ShadowCommonUtilites.class, NativeGame.ShadowBillingIntegration.class,
        NativeGame.ShadowFacebookIntegration.class, NativeGame.ShadowTwitterIntegration.class, NativeGame.ShadowVKIntegration.class,
        NativeGame.ShadowAppMetrIntegration.class, NativeGame.ShadowDownloaderClientImpl.class})
public abstract class RobinsonHarness {
    protected ActivityController<robinson> controller;

    /** A device's wall clock reads the real time; Robolectric's starts near zero. */
    @Before
    public void realWallClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    protected robinson start() {
        controller = Robolectric.buildActivity(robinson.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Runs the main looper for half a second while background work (tasks, threads) finishes. */
    protected static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void endProcess() throws Exception {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Field listeners = BaseIntegration.class.getDeclaredField("activityEventListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        NativeGame.calls.clear();
        NativeGame.handlesBack = false;
    }
}
