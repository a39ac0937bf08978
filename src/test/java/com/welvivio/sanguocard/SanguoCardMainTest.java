/*
 * Robolectric tests of SanguoCardMain as the engine's host: engine setup, the device report, the
 * permission check, resource cleanup on a version change, sound and wake lock across screen and
 * lifecycle events, back-key routing, lifecycle forwarding to FastSdk, and opening a web page.
 * Native calls are observed through SanguoCard.* system properties and FastSdk.sdkObj.calls. A
 * StubServer on port 80 records posted forms, and permissions are granted before every test.
 */
package com.welvivio.sanguocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.m543.pay.FastSdk;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SanguoCardMainTest {

    /**
     * A fresh controller for each test instance; each test decides how far to drive the lifecycle.
     */
    private final ActivityController<SanguoCardMain> game = Robolectric.buildActivity(SanguoCardMain.class);
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServer.start(80);
    }

    @Before
    public void install() throws Exception {
        AppHost.install();
        StubServer.received.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setup must give the engine ResourceDataPath as its external path and put the engine view
     * first under the content frame. It must also init FastSdk and hand it that same view, which
     * is read from the private sGLSurfaceView field by reflection.
     */
    @Test
    public void startHandsTheEngineItsPathAndViewAndStartsThePlatformSdk() throws Exception {
        SanguoCardMain main = game.setup().get();
        assertEquals(SanguoCardMain.ResourceDataPath, Cocos2dxHelper.getExternalResourcePath());
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        assertSame(view, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(FastSdk.isInitSuccess());
        Field handedView = FastSdk.class.getDeclaredField("sGLSurfaceView");
        handedView.setAccessible(true);
        assertSame(view, handedView.get(null));
    }

    /**
     * The device report is posted from a background thread, so the test polls until the stub
     * records it. imei must be 32 lowercase hex characters. system_memory must end in a total with
     * a unit, such as "总内存=1.85 GB".
     */
    @Test
    public void deviceReportReachesTheCollector() throws Exception {
        game.setup();
        AppHost.waitFor(() -> !StubServer.received.isEmpty());
        Map<String, String> report = StubServer.received.get(0);
        assertEquals("/device/record", report.get("path"));
        assertEquals("qcardsanguo", report.get("game"));
        assertEquals("com.m543.pay", report.get("package_name"));
        assertEquals("1.0.2", report.get("ui_version"));
        assertTrue(report.get("imei"), report.get("imei").matches("[0-9a-f]{32}"));
        assertTrue(report.get("system_memory"), report.get("system_memory").matches(".*总内存=[0-9.]+ [KMGT]B"));
    }

    /**
     * Denying BLUETOOTH makes the start show an alert naming it. The 500 ms pause gives any
     * background post time to arrive, and none must arrive.
     */
    @Test
    public void missingPermissionShowsAnAlertAndPostsNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        game.setup();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Application requires permission to access the BLUETOOTH",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Thread.sleep(500);
        assertTrue(StubServer.received.isEmpty());
    }

    /**
     * Two rounds, with stored resVer 1 and then 2. With 1, creating the game deletes top.dat and
     * the whole res folder. With 2, the same version as the app per the test name, both survive.
     */
    @Test
    public void upgradeCleansTheFilesAndTheSameVersionKeepsThem() throws Exception {
        File folder = new File(app.getFilesDir(), "res/ui");
        File top = new File(app.getFilesDir(), "top.dat");
        for (int versionCode : new int[] {1, 2}) {
            folder.mkdirs();
            // createNewFile returns true only for a new file. In round 2 this also proves that
            // round 1 removed them.
            assertTrue(new File(folder, "a.png").createNewFile() && top.createNewFile());
            app.getSharedPreferences("ResVer_preference", 0).edit().putInt("resVer", versionCode).commit();
            Robolectric.buildActivity(SanguoCardMain.class).create();
            assertEquals(versionCode == 2, top.exists());
            assertEquals(versionCode == 2, folder.getParentFile().exists());
        }
    }

    /**
     * Screen off and then on, without an unlock, leaves sound off ("0"). USER_PRESENT turns it on
     * ("1"). Once the game is stopped, sound is off and an unlock does not turn it back on in the
     * background. Returning to the foreground turns it on again.
     */
    @Test
    public void soundFollowsTheScreenLockAndTheForeground() {
        game.setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals("0", System.getProperty("SanguoCard.nativePlaySound"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("1", System.getProperty("SanguoCard.nativePlaySound"));
        game.pause().stop();
        assertEquals("0", System.getProperty("SanguoCard.nativePlaySound"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("0", System.getProperty("SanguoCard.nativePlaySound"));
        game.restart().start().resume();
        assertEquals("1", System.getProperty("SanguoCard.nativePlaySound"));
    }

    /**
     * The latest wake lock is the one setup acquired. It is held while the game is in front and
     * released by pause.
     */
    @Test
    public void wakeLockIsHeldInFrontAndReleasedOnPause() {
        game.setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        game.pause();
        assertFalse(lock.isHeld());
    }

    /**
     * With keypadForUser set, back goes to the engine as key code 4 (KEYCODE_BACK) and no dialog
     * shows. Without it, back opens the exit dialog, and its positive button exits, refused here,
     * and finishes the activity.
     */
    @Test
    public void backGoesToTheEngineOrToThePlatformExitDialog() {
        SanguoCardMain main = game.setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        System.setProperty("SanguoCard.keypadForUser", "true");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The property is cleared before idling, yet the engine still gets the key. So the choice
        // is made inside onKeyDown and only the delivery is posted.
        System.clearProperty("SanguoCard.keypadForUser");
        idle();
        assertEquals("4", System.getProperty("SanguoCard.nativeKeyDown"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        AppHost.refuseExit(() -> {
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertTrue(main.isFinishing());
    }

    /**
     * A real orientation flip is built so that configurationChange counts as a change. The
     * recorded calls must equal this list exactly, starting with setup's onResume, with nothing
     * before or between.
     */
    @Test
    public void platformSdkFollowsTheLifecycle() {
        SanguoCardMain main = game.setup().get();
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        game.configurationChange(turned).newIntent(new Intent()).pause().saveInstanceState(new Bundle()).stop().destroy();
        assertEquals(Arrays.asList("LifeCycle.onResume", "LifeCycle.onConfigurationChanged", "LifeCycle.onNewIntent",
                "LifeCycle.onPause", "LifeCycle.onSaveInstanceState", "LifeCycle.onStop", "LifeCycle.onDestroy"),
                FastSdk.sdkObj.calls);
    }

    /**
     * openIntentWithUrl is private and static, so reflection invokes it with a null receiver. It
     * must start a VIEW intent for the URL from the running game, then finish the game.
     */
    @Test
    public void engineOpensAWebPageAndTheGameCloses() throws Exception {
        SanguoCardMain main = game.setup().get();
        Method open = SanguoCardMain.class.getDeclaredMethod("openIntentWithUrl", String.class);
        open.setAccessible(true);
        open.invoke(null, "http://www.example.com/notice");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.example.com/notice", page.getDataString());
        assertTrue(main.isFinishing());
    }
}
