package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the Cocos2d-x engine's GL view: the project's GL2SurfaceView with the engine's
 * renderer stand-in attached.
 */
public class Cocos2dxGLSurfaceView extends GL2SurfaceView {
    private final GL2Renderer renderer = new GL2Renderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setRenderer(renderer);
    }

    public GL2Renderer getRenderer() {
        return renderer;
    }
}
