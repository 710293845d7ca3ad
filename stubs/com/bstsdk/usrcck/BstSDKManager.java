// Stand-in for the channel's account and payment SDK (served by no registry). Init succeeds; the login
// window takes an account, which signs in as that uid; the role upload and the recharge window only log
// what they are given, and the recharge answers unpaid, since no payment can be made here.
package com.bstsdk.usrcck;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.GCallback;

import java.io.UnsupportedEncodingException;

public class BstSDKManager {
    private static final String TAG = "BstSDK";
    private static final BstSDKManager instance = new BstSDKManager();
    private Activity activity;
    private GCallback callback;

    public static BstSDKManager getInstance() {
        return instance;
    }

    public void init(Activity activity, GCallback callback) {
        this.activity = activity;
        this.callback = callback;
        callback.sdk_init_success();
    }

    public void SdkShowLogin() {
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity)
                .setTitle("Channel login")
                .setView(account)
                .setPositiveButton("Login", (dialog, which) -> {
                    String uid = account.getText().toString().trim();
                    if (uid.isEmpty()) {
                        callback.sdk_login_fail(1, "empty account");
                    } else {
                        callback.sdk_login_success(uid);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.sdk_login_fail(2, "cancelled"))
                .show();
    }

    public void SdkLogout() {
        Log.i(TAG, "logout");
        callback.sdk_logout();
    }

    public void SdkUploadGameRoleInfo(GameRoleData data) throws UnsupportedEncodingException {
        Log.i(TAG, "role " + data);
    }

    public void SdkShowRecharge(GameRoleData data, OrderInfo orderInfo, String timestamp, String sign) throws UnsupportedEncodingException {
        Log.i(TAG, "recharge " + orderInfo + " timestamp=" + timestamp + " sign=" + sign + " role " + data);
        Log.i(TAG, "recharge answered unpaid: no payment can be made here");
        callback.sdk_recharge_fail(3, "unpaid");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }
}
