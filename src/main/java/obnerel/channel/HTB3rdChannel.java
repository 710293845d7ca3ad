/*
 * Connects the game's channel interface to a third-party channel SDK reached through
 * BstSDKManager. mainInit runs the base initialisation first and then initialises the SDK with one
 * GCallback that receives every later SDK event: the init result goes to the init listener, login
 * success goes to a server-side channel login, recharge results go to the pay listener, and logout
 * or relogin go to the base logout. login, pay and exit store their listeners in fields that this
 * callback reads later, so mainInit has to run before them. pay first creates a server order
 * through HTBHelper.chOrder and opens the SDK recharge window only with the values that order
 * returns.
 */
package obnerel.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bstsdk.usrcck.BstSDKManager;
import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.GCallback;

import obnerel.HTListener;
import obnerel.HTSession;
import obnerel.core.init.KyzhLib;
import obnerel.core.utils.SPUtils;
import obnerel.union.CHParams;
import obnerel.union.HTBDefaultChannel;
import obnerel.union.HTBHelper;
import obnerel.union.HTBLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HTB3rdChannel extends HTBDefaultChannel {
    
    private static final String TAG = HTB3rdChannel.class.getSimpleName();
    HTListener mInitListener;
    /**
     * Replaced on every login call and read by sdk_login_success, so a login success is reported
     * to the listener from the most recent login call.
     */
    HTListener mLoginListener;
    /**
     * Replaced on every pay call and read by the recharge callbacks, so a recharge result goes to
     * the listener of the latest pay call.
     */
    HTListener mPayListener;
    HTListener mExitGameListener;
    
    /**
     * Set only in sdk_login_success and sent as ch_uid when pay creates an order, so it stays null
     * until a channel login has succeeded.
     */
    private String mChUid;
    //防止重复登录
    boolean isLogining = false ;
    
    public void attachBaseContext(Application application) {
        super.attachBaseContext(application);
    }
    
    public void onTerminate(Application application) {
        super.onTerminate(application);
    }
    
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        super.onConfigurationChanged(application, newConfig);
    }
    
    public void onLowMemory(Application application) {
        super.onLowMemory(application);
    }
    
    public void onTrimMemory(Application application, int level) {
        super.onTrimMemory(application, level);
    }
    
    public void appInit(Application mApplication) {
        super.appInit(mApplication);
    }
    
    @Override
    public void mainInit(final Activity gameMainActivity, final int Orientation, final HTListener initListener, final HTListener relogin_cb_listener) {
        mInitListener = initListener;
        
        // A missing hd_pkgid only shows a long toast and init continues; the same parameter is
        // later passed to HTBHelper.chOrder in pay.
        if (TextUtils.isEmpty(CHParams.getParams("hd_pkgid"))) {
            HTBLog.toast("hd_pkgid is null", Toast.LENGTH_LONG);
        }
        // The SDK is initialised only inside the base init callback, whatever the base result was.
        super.mainInit(gameMainActivity, Orientation, new HTListener() {
            @Override
            public void onFinish(final Map<String, String> resultParams, final boolean isSuccess) {
                
                BstSDKManager.getInstance().init(gameMainActivity, new GCallback() {
                    @Override
                    public void sdk_init_success() {
                        Log.i(TAG ,"初始化成功");
                        // Forwards the base result and flag unchanged, so init reports success
                        // only when both the base init and the SDK init succeed.
                        initListener.onFinish(resultParams, isSuccess);
                    }
                    
                    @Override
                    public void sdk_init_fail() {
                        Log.i(TAG ,"初始化失败");
                        // The base result map is passed on, but the flag is forced to false.
                        initListener.onFinish(resultParams , false);
                    }
                    
                    
                    @Override
                    public void sdk_login_success(String uid) {
                        Log.e(TAG, "登录成功："+uid);
                        mChUid = uid;
                        Map<String, String> data = new HashMap<>();
                        // The login payload pairs the channel's app_id parameter with the SDK uid,
                        // and HTBHelper.channelLogin reports to mLoginListener. The login lock is
                        // not cleared here, so only the 10-second timer releases it after a
                        // success.
                        data.put("ch_appid", CHParams.getParams("app_id"));
                        data.put("ch_uid", uid);
                        HTBHelper.channelLogin(data, mLoginListener);
                    }
                    
                    @Override
                    public void sdk_login_fail(int result_code, String msg) {
                        Log.e(TAG, "登录失败："+result_code+"--"+msg);
                        // Clearing the lock on failure lets the player retry at once instead of
                        // waiting for the 10-second timer.
                        isLogining = false ;
                    }
                    
                    @Override
                    public void sdk_logout() {
                        // Calls the base logout directly, because this class's loginOut would send
                        // another logout to the SDK.
                        HTB3rdChannel.super.loginOut();
                        isLogining = false;
                    }

                    @Override
                    public void sdk_recharge_success(String s) {
                        // Both recharge callbacks pass an empty map, so the SDK's code and message
                        // do not reach the game; only the success flag differs.
                        Map<String, String> data = new HashMap<>();
                        mPayListener.onFinish(data, true);
                    }

                    @Override
                    public void sdk_recharge_fail(int i, String s) {
                        Map<String, String> data = new HashMap<>();
                        mPayListener.onFinish(data, false);
                    }

                    // The SDK's web view, window, float view and exit events are ignored here.
                    @Override
                    public void show_sdk_webview() {

                    }

                    @Override
                    public void show_sdk_webview_width(int i) {

                    }

                    @Override
                    public void js_create_order_success_callback(String s) {

                    }

                    @Override
                    public void close_sdk_rechargewindow() {

                    }

                    @Override
                    public void hide_sdk_loginwindow() {

                    }

                    @Override
                    public void show_float_view(String s) {

                    }

                    @Override
                    public void exit_app() {

                    }

                    @Override
                    public void relogin() {
                        // A relogin request runs only the base logout and leaves isLogining
                        // unchanged.
                        HTB3rdChannel.super.loginOut();
                    }

                });
            }
        }, relogin_cb_listener);
    }
    
    
    /**
     * Looks up a resource id by name and type in the package of KyzhLib.context. It returns 0 when
     * that context is null, and getIdentifier also returns 0 when no resource matches.
     */
    private int resID(String type, String name) {
        if (KyzhLib.context == null) {
            new Exception("请初始化SDK").printStackTrace();
            return 0;
        }
        return KyzhLib.context.getResources().getIdentifier(name, type, KyzhLib.context.getPackageName());
    }
    
    @Override
    public void login(HTListener listener) {
        mLoginListener = listener;
        Log.e(TAG ,"8001--渠道登录") ;
        if (!isLogining){
            isLogining = true;
            BstSDKManager.getInstance().SdkShowLogin();
            //10秒后解除掉锁死状态，允许用户再次选择登陆
            HTSession.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLogining = false;
                }
            }, 10000);
        } else {
            Log.e(TAG ,"8001--正在登录中，切勿重复登录") ;
        }
    }
    
    @Override
    public void loginOut() {
        // Only the lock and the SDK call are handled here; the base logout runs in the sdk_logout
        // callback.
        isLogining = false;
        BstSDKManager.getInstance().SdkLogout();
    }

    @Override
    public void reportData(Map<String, String> roleData, HTListener upLoadDataListener) {
        // The base report runs first with the same map and listener.
        super.reportData(roleData, upLoadDataListener);
        if (roleData != null) {
            Log.e(TAG, "角色上报：" + roleData);
        }
        String roleId = roleData.get("roleId");
        String level = roleData.get("roleLevel");
        String roleName = roleData.get("roleName");
        String serverId = roleData.get("serverId");
        String serverName = roleData.get("serverName");
        // reportType "1", "2" or "3" selects the event name; any other value leaves the event name
        // unset.
        String action = roleData.get("reportType");
        if (level != null) {
            try {
                Integer.parseInt(level);
            } catch (Exception ignore) {}
        }
        // serverid falls back to 0 when serverId is missing or not a number. It is used only in
        // the log below, while GameRoleData receives the original string.
        int serverid = 0;
        if (serverId != null) {
            try {
                serverid = Integer.parseInt(serverId);
            } catch (Exception ignore) {}
        }
        GameRoleData data = new GameRoleData();

        if (action.equals("1")){
            data.setEventName("注册");
        }else if (action.equals("2")){
            data.setEventName("升级");
        }else if (action.equals("3")){
            data.setEventName("登录");
        }
        data.setServerId(serverId);
        data.setServerName(serverName);
        data.setRoleId(roleId);
        data.setRoleLevel(level);
        data.setRoleName(roleName);
        // The remaining role fields are fixed literals and are not read from roleData.
        data.setRoleBalance("1000");
        data.setPartyRoleId("你好");
        data.setRolePower("100000");  //战力
        data.setVipLevel("VIP8"); //vip等级
        data.setRoleGender("男");
        data.setPartyName("天下第一帮");
        data.setProfessionId("1");
        data.setProfession("法师");
        data.setFriendList("[]");  //好友列表
        
        Log.e(TAG, "传递给允游的角色数据：serverid:" + serverid + ",serverName:" + serverName + ",roleId:" + roleId + ",roleName:" + roleName + ",rolelevel:" + level);
        try {
            BstSDKManager.getInstance().SdkUploadGameRoleInfo(data);
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown unchecked, so callers of reportData need
            // no checked handling.
            throw new RuntimeException(e);
        }
        
    }
    
    @Override
    public void pay(final Map<String, String> pars, final HTListener listener) {
        mPayListener  = listener ;

        final String cpOrderId = pars.get("cpOrderId");//order id
        final String money = pars.get("money");
        final String buyCount = pars.get("buyCount");//product amount
        String productId = pars.get("productId");//product id
        final String productName = pars.get("productName");//product name
        String productDesc = pars.get("productDes");//product desc
        final String roleId = pars.get("roleId");//game role id
        final String roleLevel = pars.get("roleLevel");//game role level
        final String roleName = pars.get("roleName");//game role name
        final String serverId = pars.get("serverId");//server id
        final String serverName = pars.get("serverName");//server name
        String extInfo = pars.get("ext");//game transparent field

        // Order creation receives the game's pay parameters, this map holding the channel uid, and
        // the hd_pkgid parameter.
        Map<String, String> m = new HashMap<>();
        m.put("ch_uid", mChUid);
        HTListener startPayListener = new HTListener() {
            @Override
            public void onFinish(Map<String, String> resultParams, boolean isSuccess) {
                // Only a successful server order opens the channel recharge window. Otherwise
                // the game's pay listener is told that the payment failed.
                if (isSuccess) {
                    
                    // The SDK is given the server's oid as the order id, not the game's cpOrderId.
                    String serverOid = resultParams.get("oid");

                    GameRoleData data = new GameRoleData();
                    data.setServerId(serverId);		//区服id
                    data.setServerName(serverName);	//游戏区服名字
                    data.setRoleId(roleId);  //角色帐号id
                    data.setRoleName(roleName);  //角色帐号名字
                    data.setRoleLevel(roleLevel);  //角色帐号等级
                    data.setRoleBalance("8899");  //角色帐号虚拟货币数量
                    data.setPartyRoleId("1008");
                    data.setRolePower("100000");  //战力
                    data.setVipLevel("VIP8"); //vip等级
                    data.setRoleGender("男");
                    data.setPartyName("天下第一帮");
                    data.setProfessionId("1");
                    data.setProfession("法师");
                    data.setFriendList("[]");  //好友列表
                    data.setEventName("升级");
                    
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(serverOid);     //订单号
                    // money and buyCount are parsed only here, so "6.00" becomes 6.0 and "1"
                    // becomes 1. A missing or non-numeric value throws NumberFormatException
                    // inside this callback.
                    orderInfo.setAmount(Double.parseDouble(money));        //需要充值的金额
                    orderInfo.setCount(Integer.parseInt(buyCount));   //购买数量
                    orderInfo.setGoodsID(productId);	//计费点id
                    orderInfo.setGoodsName(productName);
                    orderInfo.setGoodsDesc(productDesc);
                    orderInfo.setExtrasParams("[]");

                    try {
                        // The timestamp and sign come from the server order response. The payment
                        // result arrives later through sdk_recharge_success or sdk_recharge_fail.
                        BstSDKManager.getInstance().SdkShowRecharge(data, orderInfo , resultParams.get("timestamp"), resultParams.get("sign"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    listener.onFinish(resultParams, false);
                }
            }
        };

        // The recharge window opens only after this request returns successfully through
        // startPayListener.
        HTBHelper.chOrder(pars, m,CHParams.getParams("hd_pkgid"), startPayListener);
    }
    
    /**
     * SDK 退出界面
     */
    @Override
    public void exit(final HTListener listener) {
        mExitGameListener = listener;
        // The back press is forwarded to the SDK, and the listener is notified, only when the base
        // exit succeeds; on failure the listener is never called.
        super.exit(new HTListener() {
            @Override
            public void onFinish(Map<String, String> resultParams, boolean isSuccess) {
                if (isSuccess) {
                    BstSDKManager.getInstance().onBackPressed();
                    listener.onFinish(resultParams, isSuccess);
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Of the activity lifecycle methods, only onResume and onStop are forwarded to the SDK.
        BstSDKManager.getInstance().onResume();
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        BstSDKManager.getInstance().onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    
    /**
     * 获取角色创建的时间
     */
    private String getRoleCreateTime(String roleId, boolean is_second) {
        // Stores a creation time per roleId on first request and returns the stored string after
        // that. For example, with currentTimeMillis 12345678 and is_second true, "12345" is
        // stored, and later calls return "12345" even if is_second is false.
        SPUtils spUtils = new SPUtils(HTSession.application);
        String utc = spUtils.getString(roleId, "");
        if (utc.length() == 0) {
            if (is_second) {
                utc = System.currentTimeMillis() / 1000 + "";
            } else {
                utc = System.currentTimeMillis() + "";
            }
            spUtils.putString(roleId, utc);
            return utc;
        } else {
            return utc;
        }
    }
}
