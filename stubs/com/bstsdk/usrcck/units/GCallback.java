// Stand-in for the channel SDK's callback interface (the real SDK is served by no registry).
package com.bstsdk.usrcck.units;

public interface GCallback {
    void sdk_init_success();

    void sdk_init_fail();

    void sdk_login_success(String uid);

    void sdk_login_fail(int result_code, String msg);

    void sdk_logout();

    void sdk_recharge_success(String s);

    void sdk_recharge_fail(int i, String s);

    void show_sdk_webview();

    void show_sdk_webview_width(int i);

    void js_create_order_success_callback(String s);

    void close_sdk_rechargewindow();

    void hide_sdk_loginwindow();

    void show_float_view(String s);

    void exit_app();

    void relogin();
}
