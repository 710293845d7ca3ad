/*
 * Tests HTB3rdChannel on Robolectric against a UnionServer that is started on the union_url port
 * for each test and stopped after it. setUp runs the game's start sequence, so every test begins
 * with init answered and the relogin listener recorded. Dialog and channel SDK work answers once
 * the main looper is idled. Union server calls answer from HTBHelper's thread, so those tests poll
 * with await. Side effects are read from the BstSDK and UnionServer log tags; Robolectric clears
 * ShadowLog between tests, so indexes such as get(0) are the current test's entries.
 */
package obnerel.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import obnerel.HTListener;
import obnerel.HTSession;
import obnerel.core.init.KyzhLib;
import obnerel.union.CHParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unionserver.UnionServer;

/** Each job as the game calls it: appInit, mainInit, then the job, against the union server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HTB3rdChannelTest {

    /** Records what a listener was told. */
    static class Result implements HTListener {
        /**
         * calls tells none, once and twice apart; params and success keep only the last answer.
         */
        int calls;
        Map<String, String> params;
        boolean success;

        @Override
        public void onFinish(Map<String, String> resultParams, boolean isSuccess) {
            calls++;
            params = resultParams;
            success = isSuccess;
        }
    }

    private UnionServer server;
    private Application app;
    private HTB3rdChannel channel;
    /**
     * JUnit creates a new test instance for each test method, so these recorders start empty every
     * time.
     */
    private final Result init = new Result();
    private final Result relogin = new Result();

    @Before
    public void setUp() throws Exception {
        server = new UnionServer(URI.create(CHParams.getParams("union_url")).getPort());
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new HTB3rdChannel();
        channel.attachBaseContext(app);
        channel.appInit(app);
        channel.mainInit(activity, 0, init, relogin);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so answers
     * posted by HTBHelper's thread get run. It then fails the test if done is still false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * A fixed 300 ms wait plus one idle, used after an answer has arrived so that a second,
     * unwanted answer or a late log entry shows up before anything is counted.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        idle();
    }

    private static List<String> sdkLog() {
        // Only the message text of each entry under the BstSDK tag, in log order.
        return ShadowLog.getLogsForTag("BstSDK").stream().map(item -> item.msg).toList();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles so that any work the button posted to the main looper runs before the test
        // continues.
        idle();
    }

    private Result login(String account) throws InterruptedException {
        Result login = new Result();
        channel.login(login);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
        click(AlertDialog.BUTTON_POSITIVE);
        await(() -> login.calls > 0);
        return login;
    }

    /**
     * Returns a fresh mutable map each time so order() can add pay fields; reportType chooses the
     * event name the channel passes on.
     */
    private static Map<String, String> role(String reportType) {
        return new HashMap<>(Map.of("roleId", "r1", "roleName", "Hero", "roleLevel", "12", "serverId", "3",
                "serverName", "S3", "reportType", reportType));
    }

    @Test
    public void appHooksReachTheBaseChannel() {
        // assertSame checks identity, so appInit must store the application object itself, not a
        // wrapper or its base context.
        assertSame(app, HTSession.application);
        assertSame(app, KyzhLib.context);
    }

    @Test
    public void initAnswersOnceTheChannelSdkHasStarted() {
        // No idle follows setUp's mainInit, so init must have been answered within that call.
        assertEquals(1, init.calls);
        assertTrue(init.success);
    }

    @Test
    public void loginGivesTheUnionUidOfTheChannelAccount() throws Exception {
        Result login = login("alice");
        assertTrue(login.success);
        assertEquals("alice", login.params.get("ch_uid"));
        // Each test gets a new server, so the first channel uid it sees maps to its first union
        // uid, 100001.
        assertEquals("100001", login.params.get("uid"));
    }

    @Test
    public void loginWindowShowsAtMostOncePerTenSeconds() {
        channel.login(new Result());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        channel.login(new Result());
        // A second login inside the lock period must show no new window, so the latest dialog is
        // still the first one.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        // idleFor advances Robolectric's fake clock, so this takes no real 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        channel.login(new Result());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedOrCancelledChannelLoginFreesTheLock() {
        Result login = new Result();
        channel.login(login);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel is answered by the channel SDK as a failure, which must free the lock so the next
        // login opens a new dialog.
        click(AlertDialog.BUTTON_NEGATIVE);
        channel.login(login);
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, empty);
        // Confirming an empty account field is also a channel failure and must also free the lock.
        click(AlertDialog.BUTTON_POSITIVE);
        channel.login(login);
        assertNotSame(empty, ShadowAlertDialog.getLatestAlertDialog());
        // Channel login failures are expected never to reach the game's listener.
        assertEquals(0, login.calls);
    }

    @Test
    public void logoutTellsTheGameThroughTheReloginListener() {
        channel.loginOut();
        assertEquals(1, relogin.calls);
        assertEquals(List.of("logout"), sdkLog());
    }

    @Test
    public void reportDataUploadsTheRoleOnceAndAnswersOnce() throws Exception {
        Result report = new Result();
        channel.reportData(role("1"), report);
        await(() -> report.calls > 0);
        // settle runs after the first answer so that a duplicate answer or a second upload would
        // be counted.
        settle();
        assertEquals(1, report.calls);
        assertTrue(report.success);
        // roles grows once for each /role request the server accepts, so 1 means exactly one
        // upload.
        assertEquals(1, server.roles.size());
        assertTrue(sdkLog().get(0), sdkLog().get(0).contains("eventName=注册"));
    }

    @Test
    public void reportTypePicksTheChannelEventName() {
        // None of these is awaited: the BstSDK entries must be logged during the reportData call
        // itself, before any server answer.
        channel.reportData(role("2"), new Result());
        channel.reportData(role("3"), new Result());
        channel.reportData(role("9"), new Result());
        List<String> log = sdkLog();
        assertTrue(log.get(0).contains("eventName=升级"));
        assertTrue(log.get(1).contains("eventName=登录"));
        // An unknown reportType such as 9 must leave eventName unset rather than fall back to a
        // default.
        assertFalse(log.get(2).contains("eventName"));
    }

    private static Map<String, String> order() {
        Map<String, String> order = role("2");
        order.putAll(Map.of("cpOrderId", "cp-1", "money", "6", "buyCount", "2", "productId", "gem60"));
        return order;
    }

    @Test
    public void payOpensTheRechargeWindowWithTheUnionOrder() throws Exception {
        // Logging in first gives the channel its ch_uid; without it the order is refused, as the
        // next test shows.
        login("carol");
        Result pay = new Result();
        channel.pay(order(), pay);
        await(() -> pay.calls > 0);
        // Expected false, because the channel SDK's recharge window answers unpaid.
        assertFalse(pay.success);
        // Entry 0 of the UnionServer tag is the /login request from login(); entry 1 is the /order
        // request together with its answer.
        String order = ShadowLog.getLogsForTag("UnionServer").get(1).msg;
        assertTrue(order, order.contains("\"ch_uid\":\"carol\"") && order.contains("\"hd_pkgid\":\"htb_demo\""));
        // Takes the oid from the server's answer: the recharge window's cpOrderID must be the
        // union oid, not the game's cpOrderId, and money 6 with buyCount 2 must arrive as
        // amount=6.0 and count=2.
        String oid = order.replaceAll(".*\"oid\":\"(\\w+)\".*", "$1");
        assertTrue(sdkLog().get(0).startsWith("recharge {cpOrderID=" + oid + ", amount=6.0, count=2, goodsID=gem60"));
    }

    @Test
    public void payWhoseOrderIsRefusedFailsWithoutRechargeWindow() throws Exception {
        Result pay = new Result();
        // No login has given the channel a ch_uid, so the server's check on ch_uid refuses the
        // order.
        channel.pay(order(), pay);
        // Waits for the server's log rather than the listener, then settles so that the single
        // answer and any SDK log have arrived.
        await(() -> !ShadowLog.getLogsForTag("UnionServer").isEmpty());
        settle();
        assertTrue(ShadowLog.getLogsForTag("UnionServer").get(0).msg.contains("refused"));
        assertEquals(1, pay.calls);
        assertFalse(pay.success);
        // An empty BstSDK log means the recharge window never opened.
        assertTrue(sdkLog().isEmpty());
    }

    @Test
    public void exitConfirmedRunsTheSdkBackHandling() {
        Result exit = new Result();
        // On confirm, the test expects the channel SDK's back handling to run as well as the
        // answer.
        channel.exit(exit);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(exit.success);
        assertEquals(List.of("onBackPressed"), sdkLog());
    }

    @Test
    public void exitCancelledCallsNothing() {
        Result exit = new Result();
        channel.exit(exit);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Cancel must not call the listener at all, unlike the base channel's exit, which answers
        // false on cancel.
        assertEquals(0, exit.calls);
        assertTrue(sdkLog().isEmpty());
    }

    @Test
    public void resumeAndStopReachTheChannelSdk() {
        channel.onResume();
        channel.onStop();
        // The order of entries matters: onResume must be logged before onStop.
        assertEquals(List.of("onResume", "onStop"), sdkLog());
    }
}
