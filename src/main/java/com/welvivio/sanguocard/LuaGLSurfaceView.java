/*
 * Cocos2dxGLSurfaceView subclass that adds no behaviour; its only constructor passes the context
 * straight to the parent.
 */
package com.welvivio.sanguocard;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

    public LuaGLSurfaceView( Context context ) {
        super( context );
    }
}
