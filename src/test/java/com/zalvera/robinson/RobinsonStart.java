package com.zalvera.robinson;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, as a device runs it: the manifest's Application, then the launcher
 * activity through create, start and resume; back is pressed; then pause, stop and destroy.
 * It prints the log and what the window holds. Run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RobinsonStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<robinson> controller = Robolectric.buildActivity(robinson.class).setup();
        ShadowLooper.idleMainLooper();
        robinson activity = controller.get();
        System.out.println("== activity " + activity.getClass().getName() + " resumed, window holds:");
        print(activity.getWindow().getDecorView(), "  ");
        activity.onBackPressed();
        System.out.println("== after back, started: " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        System.out.println("== destroyed");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() != View.NO_ID ? " id=" + view.getId() : "")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
