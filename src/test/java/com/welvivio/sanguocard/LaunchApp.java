/*
 * Runs the app start end to end under Robolectric and prints each stage instead of asserting. It
 * grants permissions, builds the splash and prints its layout's background colour. It then waits
 * for the splash to request the next activity, builds that activity from the same intent, and
 * prints the engine's resource path, its view class, FastSdk's init state and the recorded SDK
 * calls.
 */
package com.welvivio.sanguocard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.m543.pay.FastSdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric as the Android host. Installs, launches the splash, lets its 2 s pass and
 * starts the game it asks for. Run: mvn -q test -Dtest=LaunchApp (with the stub server running).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppHost.install();
        System.out.println("installed, permissions granted");
        SplashMain splash = Robolectric.buildActivity(SplashMain.class).setup().get();
        // The content frame's first child is the splash's layout. Its background must be a
        // ColorDrawable for the cast to succeed.
        View layout = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("splash shows its layout, filled with #"
                + Integer.toHexString(((ColorDrawable) layout.getBackground()).getColor()));
        ShadowActivity shadow = shadowOf(splash);
        // The splash's timer runs on the main looper, and waitFor idles it until an intent is
        // started.
        AppHost.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        System.out.println("splash asks for " + next.getComponent().getClassName() + ", finishing: " + splash.isFinishing());
        // The game is built from the intent the splash produced, so anything the splash puts in it
        // reaches SanguoCardMain.
        Robolectric.buildActivity(SanguoCardMain.class, next).setup();
        System.out.println("game started: engine resource path " + Cocos2dxHelper.getExternalResourcePath()
                + ", engine view " + Cocos2dxGLSurfaceView.getInstance().getClass().getSimpleName()
                + ", platform SDK started: " + FastSdk.isInitSuccess() + ", SDK calls " + FastSdk.sdkObj.calls);
        Thread.sleep(2000); // the device report goes out on its own thread; the stub server prints it
    }
}
