/*
 * Tests SplashMain's timed hand-off: after about two seconds it starts SanguoCardMain and finishes
 * itself, but only while visible. A splash stopped before the timer fires starts nothing even
 * after 2.5 s, and opens the game once resumed. One stopped and resumed before the timer opens it
 * as usual.
 */
package com.welvivio.sanguocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashMainTest {

    private final ActivityController<SplashMain> splash = Robolectric.buildActivity(SplashMain.class);

    /**
     * Polls up to AppHost's 10 s limit for a started intent. It then checks that the intent
     * targets SanguoCardMain and that the splash is finishing.
     */
    private void assertOpensTheGame() throws InterruptedException {
        ShadowActivity shadow = shadowOf(splash.get());
        AppHost.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent game = shadow.getNextStartedActivity();
        assertEquals(SanguoCardMain.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void opensTheGameAfterTwoSeconds() throws InterruptedException {
        splash.setup();
        assertOpensTheGame();
    }

    @Test
    public void hiddenWaitsForItsReturn() throws InterruptedException {
        splash.setup().pause().stop();
        // 2.5 s is past the two-second timer, so a start would have happened by now if hiding did
        // not hold it back.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        splash.restart().start().resume();
        assertOpensTheGame();
    }

    @Test
    public void hiddenAndBackBeforeTheTimerOpensTheGame() throws InterruptedException {
        splash.setup().pause().stop().restart().start().resume();
        assertOpensTheGame();
    }
}
