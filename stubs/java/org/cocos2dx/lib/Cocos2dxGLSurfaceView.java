/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib), which this project does not
 * hold. No renderer and so no GL thread: queued events run at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    /** The last view made. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        // Android's GLSurfaceView instead hands the runnable to its GL thread.
        runnable.run();
    }
}
