/*
 * Robolectric tests that drive the static FastSdk as the engine does, with a fully set-up
 * SanguoCardMain as host and a StubServer on port 80 recording each request. FastSdk.sdkObj.calls
 * lists every platform call as a string, and the helpers filter it by prefix or filter the server
 * log. FastSdk's flags are static and outlive a test, so each test clears login and enter-game
 * first. Charges finish on background threads, so tests idle the main looper or poll with
 * AppHost.waitFor.
 */
package com.m543.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.m543.pay.listener.FastSdkInitListener;
import com.welvivio.sanguocard.AppHost;
import com.welvivio.sanguocard.SanguoCardMain;
import com.welvivio.sanguocard.SplashMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** FastSdk called as the engine calls it, with SanguoCardMain as its host. */
@RunWith(RobolectricTestRunner.class)
public class FastSdkTest {

    /**
     * The charge fetches this order. Its productId, total_fee and subject reappear as productid,
     * amount, and productName/productdesc in the Pay.pay call checked below.
     */
    private static final String ORDER = "http://pay.collector.example/pay/order?productId=3&total_fee=600&subject=Gold";

    private SanguoCardMain main;

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once per class, on the default HTTP port of the URLs these tests use.
        StubServer.start(80);
    }

    @Before
    public void startGame() throws Exception {
        // Permissions are granted before setup because the game's start checks them; a denied one
        // raises an alert, per SanguoCardMainTest.
        AppHost.install();
        StubServer.received.clear();
        main = Robolectric.buildActivity(SanguoCardMain.class).setup().get();
        // Setup's own run and earlier tests may leave these static flags set.
        FastSdk.setLogin(false);
        FastSdk.setEnterGame(false);
    }

    /**
     * Keeps only the recorded SDK calls that start with prefix, in call order. For example, "User"
     * picks up both User.login and User.logout.
     */
    private List<String> sdkCalls(String prefix) {
        List<String> calls = new ArrayList<String>();
        for (String call : FastSdk.sdkObj.calls) {
            if (call.startsWith(prefix)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /**
     * Drops the device report that setup sends by itself, so counts reflect only order fetches and
     * other charge traffic.
     */
    private List<Map<String, String>> orderRequests() {
        List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : StubServer.received) {
            if (!request.get("path").equals("/device/record")) {
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Runs everything queued on the main looper, where FastSdk's posted work and callbacks land.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * init calls its listener synchronously. results is checked with no idling and must hold
     * exactly one success. The flag is cleared first so the assertion shows that this call set it
     * again.
     */
    @Test
    public void initReportsItsResultToTheListener() {
        final List<String> results = new ArrayList<String>();
        FastSdk.setInitSuccess(false);
        FastSdk.init(main, new FastSdkInitListener() {
            @Override
            public void onSuccess(String msg) {
                results.add("onSuccess " + msg);
            }

            @Override
            public void onFailure(String msg) {
                results.add("onFailure " + msg);
            }
        });
        assertEquals(Arrays.asList("onSuccess success"), results);
        assertTrue(FastSdk.isInitSuccess());
    }

    /**
     * The first login marks the user logged in and passes openid, token and the platform key to
     * the engine through the SanguoCard.onLoginSuccess property. A second login while logged in,
     * and a third after both flags are cleared, must keep the token and never reach User.login
     * again. So exactly one User.login is recorded.
     */
    @Test
    public void loginKeepsTheCredentialsAndHandsThemToTheEngineOnce() {
        FastSdk.login();
        idle();
        String token = FastSdk.getToken();
        assertTrue(FastSdk.isLogin("kuaifa"));
        assertEquals(FastSdk.getOpenid() + " " + token + " kuaifa", System.getProperty("SanguoCard.onLoginSuccess"));
        FastSdk.login();
        idle();
        FastSdk.setLogin(false);
        FastSdk.setInitSuccess(false);
        FastSdk.login();
        idle();
        assertEquals(token, FastSdk.getToken());
        assertEquals(1, sdkCalls("User.login").size());
    }

    /**
     * The first two charges back to back count as one: a progress dialog shows, and that fetch
     * ends with a pay answer that is not paid, so it is never reported. After answerPaid(true), a
     * third charge fetches and pays again. That makes two order fetches and two Pay.pay calls, but
     * only the paid one goes to Collections as event 2.
     */
    @Test
    public void chargePaysTheFetchedOrderAndReportsOnlyAPaidOne() throws Exception {
        FastSdk.doCharge(ORDER);
        FastSdk.doCharge(ORDER);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The wait ends once the first charge has fetched and paid, which clears the playing flag.
        AppHost.waitFor(() -> !FastSdk.isPlaying("kuaifa"));
        FastSdk.sdkObj.Pay.answerPaid(true);
        FastSdk.doCharge(ORDER);
        AppHost.waitFor(() -> !FastSdk.isPlaying("kuaifa"));
        // The progress dialog must be closed once the charge ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(2, orderRequests().size());
        List<String> pays = sdkCalls("Pay.pay");
        assertEquals(2, pays.size());
        // The order id comes from the server, so it is cut from the recorded call: everything
        // after "appOrderId=" up to the next comma. That id is then used to check both the whole
        // call and the report.
        String orderId = pays.get(1).replaceAll(".*appOrderId=([^,]*),.*", "$1");
        assertEquals("Pay.pay {amount=600, appOrderId=" + orderId + ", extInfo=, productName=Gold, product_num=1,"
                + " productdesc=Gold, productid=3}", pays.get(1));
        assertEquals(Arrays.asList("Collections.onDatas 2 {amount=600, ordernumber=" + orderId + ", productdesc=}"),
                sdkCalls("Collections"));
    }

    /**
     * Three bad charges in turn: nothing listens at localhost:1, the stub does not know the
     * /unknown path, and the bare order URL has no product parameters. Each must clear the playing
     * flag so the next charge can start. Only the last two reach the stub, and none reaches Pay.
     */
    @Test
    public void aMissingUnreadableOrRefusedOrderFreesTheNextCharge() throws Exception {
        for (String url : new String[] {"http://localhost:1/pay/order", "http://pay.collector.example/unknown",
                "http://pay.collector.example/pay/order"}) {
            FastSdk.doCharge(url);
            AppHost.waitFor(() -> !FastSdk.isPlaying("kuaifa"));
        }
        assertEquals(2, orderRequests().size());
        assertEquals(0, sdkCalls("Pay").size());
    }

    /**
     * Before login, none of the three reports is sent. After login, a report with an empty server
     * name is dropped and the first complete role info goes out as event 1. A repeat with a new
     * level is not sent again, because enter-game goes only once a run. Role creation is event 3,
     * and an upgrade is event 4 carrying only the level.
     */
    @Test
    public void roleReportsNeedALoginAndEnterGameGoesOnceARun() {
        FastSdk.getUserInfo("r1", "LiuBei", "5", "s1", "Server1");
        FastSdk.userCreateRole("r1", "LiuBei", "s1", "Server1");
        FastSdk.userUpgrade("6", "r1", "LiuBei", "s1", "Server1", "");
        FastSdk.setLogin(true);
        FastSdk.getUserInfo("r1", "LiuBei", "5", "s1", "");
        FastSdk.getUserInfo("r1", "LiuBei", "5", "s1", "Server1");
        FastSdk.getUserInfo("r1", "LiuBei", "6", "s1", "Server1");
        FastSdk.userCreateRole("r2", "GuanYu", "s1", "Server1");
        FastSdk.userUpgrade("7", "r1", "LiuBei", "s1", "Server1", "");
        assertEquals(Arrays.asList(
                "Collections.onDatas 1 {role_id=r1, role_level=5, role_name=LiuBei, role_server_name=Server1, serverno=s1}",
                "Collections.onDatas 3 {role_id=r2, role_name=GuanYu, role_server_name=Server1, serverno=s1}",
                "Collections.onDatas 4 {role_level=7}"), sdkCalls("Collections"));
    }

    /**
     * Logout calls User.logout, clears the login, starts SplashMain and finishes the game. The
     * posted work ends in System.exit, which refuseExit catches while the looper is idled.
     */
    @Test
    public void logoutSignsOutAndRestartsTheApp() {
        FastSdk.setLogin(true);
        FastSdk.kuaifaLogout();
        AppHost.refuseExit(this::idle);
        assertEquals(Arrays.asList("User.logout"), sdkCalls("User"));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashMain.class.getName(), restart.getComponent().getClassName());
        assertFalse(FastSdk.isLogin("kuaifa"));
        assertTrue(main.isFinishing());
    }

    /**
     * The user centre opens through posted work, hence the idle before the check.
     */
    @Test
    public void userCentreOpensTheSdkUserCentre() {
        FastSdk.kuaifaUserCenter();
        idle();
        assertEquals(Arrays.asList("User.userCenter"), sdkCalls("User"));
    }
}
