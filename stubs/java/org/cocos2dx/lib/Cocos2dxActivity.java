/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which this project does not
 * hold: it only shows the view that onCreateView() returns. No renderer, no game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
