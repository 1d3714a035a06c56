/*
 * Splash screen that tries a silent sign-in with the stored username and password, then opens
 * either the main tabs or the login screen. Each onStart fires login() and schedules a 3000 ms
 * check of isSuccessLogin on the main thread. Only the response handler sets that flag, so the
 * route depends on whether a successful reply arrived before the timer ran. The back key is
 * swallowed, so the splash cannot be skipped.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.velvirex.buyer.R;
import com.velvirex.buyer.chat.BuyerHuanXinUtil;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.util.LoginInfoUtil;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import la.velvirex.baibulibrary.util.CheckNetUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;

import org.apache.http.Header;

public class InitActivity extends TWActivity {
    private View splashLayout;

    //登录是否成功
    private boolean isSuccessLogin = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startSplash();
    }

    private void init() {
        setStatusBarColorResource(R.color.white);
    }

    /**
     * The request is started before the timer. If the server answers after 3000 ms, the flag is
     * still false and the user lands on the login screen, even if that late reply succeeds.
     */
    private void startSplash() {
        login();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSuccessLogin)
                    toLogin();
                else
                    toMain();
            }
        }, 3000);
    }

    /**
     * Both routes call finish(), so pressing back on the next screen does not return to the
     * splash.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }
    private void login() {
        String code = PreferenceUtils.getPrefString(this, "buyer_login_username", null);
        final String password = PreferenceUtils.getPrefString(this, "buyer_login_password", null);

        // Returns without sending a request when either stored value is missing or there is no
        // network. isSuccessLogin then stays false and the timer routes to login.
        if (code == null || password == null || !CheckNetUtil.isNetworkAvailable(this))
            return;

        RequestParams params = new RequestParams();
        params.put("c", code);
        params.put("pwd",password);

        HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.loginAccount", params, new MyAsyncHttpResponseHandler(this, null) {

            @Override
            public void onStart() {
                super.onStart();
                setIsNeedRelogin(false);//不需要重新登录才能访问接口
                setIsNeedUpdateTip(false);//不提示更新版本
            }

            @Override
            public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
                super.onSuccess(httpStatus, headers, responseBody);
                // This is the application status parsed from the response body, separate from the
                // HTTP status passed in.
                int statusCode = getStatusCode(responseBody);

                if (statusCode == Contants.REQUEST_STATUS_CODE_SUCCESS) {
                    LoginInfoUtil.save(InitActivity.this, getResultJson(responseBody));

                    //登录环信
                    int bId = PreferenceUtils.getPrefInt(InitActivity.this, "buyer_param_bid", -1);
                    // -1 is the default when no bid is stored, and the chat login is skipped in
                    // that case. Otherwise the chat account is "buyer_" plus the bid, so bid 42
                    // gives "buyer_42", signed in with the same password.
                    if (bId != -1)
                        BuyerHuanXinUtil.login(InitActivity.this, "buyer_" + bId, password);

                    isSuccessLogin = true;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the splash on screen until the timer navigates away.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
