package com.velvirex.buyer;

import android.content.Context;

import com.github.johnpersano.supertoasts.SuperToast;
import com.velvirex.buyer.util.LoginInfoUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.server.Market;
import stub.server.MarketServer;

/**
 * The jobs' tests: the app under Robolectric, against the marketplace stand-in run in-process
 * with a fresh state from its data file for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String BUYER = "13800000000";
    protected static final String ENTERPRISE = "13800000001";
    protected static final String PASSWORD = "123456";

    protected Market market;

    @Before
    public void freshServer() throws Exception {
        market = MarketServer.fresh();
        // the toast library queues its toasts in a static handler, which outlives a test's looper
        SuperToast.cancelAllSuperToasts();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected String pref(String key) {
        return PreferenceUtils.getPrefString(context(), key, null);
    }

    /** Logged in as after the login screen: the server's login reply saved by the app's own LoginInfoUtil. */
    protected void loggedIn(String code) {
        Market.Call call = new Market.Call();
        call.name = "loginAccount";
        call.add("c", code);
        call.add("pwd", PASSWORD);
        LoginInfoUtil.save(context(), new String(market.invoke(call).body, StandardCharsets.UTF_8));
        PreferenceUtils.setPrefString(context(), "buyer_login_password", PASSWORD);
    }
}
