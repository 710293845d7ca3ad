/*
 * Starts a UnionServer on the port of the configured union_url, then takes one HTB3rdChannel
 * through the calls a game makes, in order: attachBaseContext and appInit with the application,
 * mainInit with a built activity, then login, reportData, pay and the closing sequence. Every
 * listener comes from print, which raises the shared answers counter, so each step waits with
 * waitForAnswers until the running total reaches that step's number. Dialogs are driven through
 * ShadowAlertDialog, which always acts on the dialog shown last.
 */
package obnerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import obnerel.HTListener;
import obnerel.channel.HTB3rdChannel;
import obnerel.union.CHParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unionserver.UnionServer;

/**
 * Plays the game's part, with Robolectric as the Android host: the calls a game makes on its channel, in
 * order, printing each listener's result and the logs of the channel and the stand-ins. Asserts nothing.
 * Run: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    /**
     * Running count of listener answers over the whole run; it is never reset, so waitForAnswers
     * targets are cumulative totals.
     */
    private int answers;

    private HTListener print(final String job) {
        return (resultParams, isSuccess) -> {
            System.out.println(">>> " + job + (isSuccess ? " succeeded " : " failed ") + resultParams);
            answers++;
        };
    }

    /** Runs the main looper until the game has had this many answers, or for 10 s. */
    private void waitForAnswers(int count) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s bound. The sleep lets HTBHelper's background thread
        // finish its HTTP call, and idle then runs the answer it posted to the main looper. On
        // timeout the method returns silently, and the example carries on without that answer.
        for (int i = 0; i < 1000 && answers < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(int button) {
        // Acts on whichever dialog was shown last, so it must come right after the call that
        // opened the intended dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void play() throws Exception {
        // Prints android.util.Log output to standard out, including the BstSDK and UnionServer
        // tags.
        ShadowLog.stream = System.out;
        // The port comes from the same union_url setting that HTBHelper builds its request URLs
        // from, so requests reach this server.
        UnionServer server = new UnionServer(URI.create(CHParams.getParams("union_url")).getPort());
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HTB3rdChannel channel = new HTB3rdChannel();
        channel.attachBaseContext(app);
        channel.appInit(app);
        // Answers so far: init is 1, login 2, reportData 3 and pay 4. The relogin listener is
        // expected at loginOut as answer 5 and exit as answer 6, hence waitForAnswers(6) at the
        // end.
        channel.mainInit(activity, 0, print("init"), print("relogin"));
        waitForAnswers(1);

        channel.login(print("login"));
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("player42");
        // The latest dialog's view is the login window's account field; confirming it signs in
        // with that text as the channel uid.
        click(AlertDialog.BUTTON_POSITIVE);
        waitForAnswers(2);

        Map<String, String> role = Map.of("roleId", "7001", "roleName", "Ayla", "roleLevel", "1", "serverId", "12",
                "serverName", "Dawn 12", "reportType", "1");
        channel.reportData(role, print("reportData"));
        waitForAnswers(3);

        // Map.of is immutable, so the role is copied into a HashMap before the pay fields are
        // added to it.
        Map<String, String> order = new HashMap<>(role);
        order.putAll(Map.of("cpOrderId", "cp-20261216-1", "money", "6", "buyCount", "1", "productId", "gem60",
                "productName", "60 gems", "productDes", "a pouch of 60 gems", "ext", "game-data"));
        channel.pay(order, print("pay"));
        waitForAnswers(4);

        channel.onResume();
        channel.onStop();
        channel.loginOut();
        channel.exit(print("exit"));
        click(AlertDialog.BUTTON_POSITIVE);
        waitForAnswers(6);
        server.stop();
    }
}
