package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Forwards surface, pause/resume and window attach events to its GL2Renderer. Until setRenderer is
 * called, every callback here does nothing.
 */
public class GL2SurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    private static final String TAG = "GL2SurfaceView";
    private static final boolean DRAW_TWICE_AFTER_SIZE_CHANGED = true;
    private static final boolean LOG_THREADS = true;
    private static final boolean LOG_PAUSE_RESUME = true;
    private static final boolean LOG_SURFACE = true;
    private static final boolean LOG_RENDERER = true;
    private static final boolean LOG_ATTACH_DETACH = true;
    private static final boolean LOG_EGL = true;
    private static final boolean LOG_RENDERER_DRAW_FRAME = false;
    
    /**
     * Standard View constructor. In order to render something, you
     * must call {@link #setRenderer} to register a renderer.
     */
    public GL2SurfaceView(Context context) {
        super(context);
        init();
    }
    
    /**
     * Standard View constructor. In order to render something, you
     * must call {@link #setRenderer} to register a renderer.
     */
    public GL2SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed
        SurfaceHolder holder = getHolder();
        // Without this registration the surfaceCreated, surfaceChanged and surfaceDestroyed calls
        // below are never made, so the renderer would never see the surface.
        holder.addCallback(this);
    }
    
    /**
     * Set the renderer associated with this view, detaching the previous one.
     * 
     * @param renderer the renderer to use to perform OpenGL drawing.
     */
    public void setRenderer(GL2Renderer renderer) {
        // The old renderer is unlinked first so it does not keep pointing at this view. Passing
        // null leaves the view with no renderer.
        if (mRenderer != null) {
            mRenderer.setSurfaceView(null);
        }
        mRenderer = renderer;
        if (mRenderer != null) {
            mRenderer.setSurfaceView(this);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mRenderer != null) {
            mRenderer.surfaceCreated(holder);
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return
        if (mRenderer != null) {
            // The renderer must drop anything that depends on this surface before this call
            // returns.
            mRenderer.surfaceDestroyed(holder);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mRenderer != null) {
            mRenderer.surfaceChanged(holder, format, w, h);
        }
    }
    
    /**
     * Inform the view that the activity is paused. The owner of this view must
     * call this method when the activity is paused.
     */
    public void onPause() {
        if (mRenderer != null) {
            mRenderer.onPause();
        }
    }
    
    /**
     * Inform the view that the activity is resumed. The owner of this view must
     * call this method when the activity is resumed.
     */
    public void onResume() {
        if (mRenderer != null) {
            mRenderer.onResume();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow reattach =" + mDetached);
        // mDetached starts true, so a renderer set before the first attach is notified too. After
        // that, only an attach that follows a detach reaches the renderer.
        if (mDetached && (mRenderer != null)) {
            mRenderer.attachedToWindow();
        }
        mDetached = false;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        if (mRenderer != null) {
            mRenderer.detachedToWindow();
        }
        // The renderer is told before the View's own detach work in super runs.
        mDetached = true;
        super.onDetachedFromWindow();
    }
    
    /**
     * Stays true until the first onAttachedToWindow, and becomes true again on each detach.
     */
    private boolean mDetached = true;
    private GL2Renderer mRenderer;
}
