/*
 * Static helpers that take Android's outside roles for the tests and for LaunchApp. They grant the
 * manifest's requested permissions as an installer would, poll a condition while draining the main
 * looper, and run code that ends in System.exit without ending the test JVM.
 */
package com.welvivio.sanguocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the start need of Android's part: the installer, waiting, a refused exit. */
public final class AppHost {

    private AppHost() {
    }

    /** Grants the manifest's permissions, as an install would. */
    public static void install() throws PackageManager.NameNotFoundException {
        // Every permission the manifest requests is granted, so a test that needs a missing one
        // must deny it after this call.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so a condition that already holds returns at once. Each
        // round sleeps 20 ms so background threads can progress, then runs the main looper's
        // queued tasks. 500 rounds of 20 ms make up the 10 s limit, plus the looper time.
        for (int wait = 0; !done.getAsBoolean(); wait++) {
            if (wait == 500) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs what ends in System.exit(0), refusing the exit so that the test JVM lives on. */
    public static void refuseExit(Runnable run) {
        SecurityManager before = System.getSecurityManager();
        // Everything but exit is permitted, so only System.exit is blocked. The manager in place
        // before is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused");
            }
        });
        try {
            run.run();
            // fail throws AssertionError, which the RuntimeException catch below does not swallow.
            // So a run that never tries to exit fails the test.
            fail("no exit");
        } catch (RuntimeException e) {
            Throwable refused = e;
            // The refusal can come wrapped, for example inside an exception from a click or a
            // looper task. The loop walks the cause chain until it reaches the first
            // SecurityException or the end, and any other exception then fails the message check.
            while (refused.getCause() != null && !(refused instanceof SecurityException)) {
                refused = refused.getCause();
            }
            assertEquals("exit refused", refused.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
