package org.cocos2dx.lib;

import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x renderer. It draws nothing: it keeps the GL thread, on which queued
 * events run one at a time in order, and logs the surface and lifecycle calls it receives.
 */
public class GL2Renderer {
    private static final String TAG = "GL2Renderer";
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private GL2SurfaceView view;

    void setSurfaceView(GL2SurfaceView view) {
        this.view = view;
    }

    public void queueEvent(Runnable r) {
        glThread.execute(r);
    }

    void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "surfaceChanged " + w + "x" + h);
    }

    void onPause() {
        Log.d(TAG, "onPause");
    }

    void onResume() {
        Log.d(TAG, "onResume");
    }

    void attachedToWindow() {
        Log.d(TAG, "attachedToWindow " + view);
    }

    void detachedToWindow() {
        Log.d(TAG, "detachedToWindow");
    }
}
