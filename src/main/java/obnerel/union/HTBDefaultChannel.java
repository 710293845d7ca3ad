/*
 * Base class for channels. It mirrors the game's application and activity callbacks, most as empty
 * hooks, and does the shared jobs itself. appInit must come before anything that uses HTSession or
 * KyzhLib. mainInit must come before loginOut or exit, since they read the relogin listener and
 * the activity it stores. reportData goes to the union server through HTBHelper, while login and
 * pay are left abstract.
 */
package obnerel.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

import obnerel.HTListener;
import obnerel.HTSession;
import obnerel.core.init.KyzhLib;

/** The base of every channel: what the union SDK does itself; login and pay are each channel's own. */
public abstract class HTBDefaultChannel {
    protected Activity mActivity;
    protected HTListener mReloginListener;

    public void attachBaseContext(Application application) {
    }

    public void appInit(Application application) {
        HTSession.application = application;
        KyzhLib.context = application;
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onLowMemory(Application application) {
    }

    public void onTrimMemory(Application application, int level) {
    }

    public void onTerminate(Application application) {
    }

    public void mainInit(Activity gameMainActivity, int orientation, HTListener initListener, HTListener reloginListener) {
        mActivity = gameMainActivity;
        mReloginListener = reloginListener;
        // Answers success synchronously with an empty map, before mainInit returns; nothing here
        // can fail.
        initListener.onFinish(new HashMap<>(), true);
    }

    public abstract void login(HTListener listener);

    /** Tells the game, through the relogin listener from mainInit, that the player logged out. */
    public void loginOut() {
        // Throws NullPointerException if mainInit has not run, because mReloginListener is null
        // until then.
        mReloginListener.onFinish(new HashMap<>(), true);
    }

    /** Uploads the role to the union server and answers the game's listener. */
    public void reportData(Map<String, String> roleData, HTListener upLoadDataListener) {
        // Returns at once. The listener hears later on the main looper: the server's JSON fields
        // with true, or false with whatever fields were parsed, empty when the request fails.
        HTBHelper.post("/role", roleData, upLoadDataListener);
    }

    public abstract void pay(Map<String, String> pars, HTListener listener);

    /** The exit screen: confirm answers true, cancel false. */
    public void exit(final HTListener listener) {
        // The listener is answered only when a button is pressed. Dismissing the dialog another
        // way, such as with the back key, answers nothing.
        new AlertDialog.Builder(mActivity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onFinish(new HashMap<>(), true))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onFinish(new HashMap<>(), false))
                .show();
    }

    /**
     * Activity lifecycle hooks; empty here, for a channel to override and forward to its own SDK.
     */
    public void onResume() {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
