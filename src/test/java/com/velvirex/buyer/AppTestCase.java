/*
 * Base of all the app's tests. It gives each test a market built by MarketServer.fresh(), and
 * subclasses then seed and inspect that market's lists directly. Subclass @Before methods run
 * after freshServer, so their logins reach the new market. Its helpers log in by calling the
 * market the way the login screen does, fill the login screen by hand, gather the texts a view
 * tree shows, and tap a list row by its text.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.velvirex.buyer.util.LoginInfoUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;
import stub.server.Market;
import stub.server.MarketServer;

import static org.junit.Assert.fail;

/**
 * The jobs' tests: the app under Robolectric, against the marketplace stand-in run in-process
 * with a fresh state from its data file for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * These phone numbers serve as login codes, and both accounts share PASSWORD.
     */
    protected static final String BUYER = "13800000000";
    protected static final String ENTERPRISE = "13800000001";
    protected static final String PASSWORD = "123456";

    /**
     * Replaced before every test, so no seeded or recorded data carries over from one test to the
     * next.
     */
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
        // Sends the same loginAccount call as the login screen, with the code as c and the
        // password as pwd. The raw UTF-8 reply goes to LoginInfoUtil.save, so the stored
        // preferences match what the app's own login leaves.
        Market.Call call = new Market.Call();
        call.name = "loginAccount";
        call.add("c", code);
        call.add("pwd", PASSWORD);
        LoginInfoUtil.save(context(), new String(market.invoke(call).body, StandardCharsets.UTF_8));
        // The password is stored separately from what save is given, under the key the tests
        // elsewhere preset for a saved login.
        PreferenceUtils.setPrefString(context(), "buyer_login_password", PASSWORD);
    }

    /** Types the phone and password on the login screen and taps 登录, as a user does. */
    protected static void enter(Activity login, String code, String password) {
        ((EditText) login.findViewById(R.id.codeEditText)).setText(code);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        Phone.tap("登录");
    }

    /** The texts a view shows (the screen of one activity, whatever lies over it; a list's rows). */
    protected static List<String> texts(View view) {
        // Walks the tree depth-first in child order. A view that is not VISIBLE is skipped
        // together with all its children. Buttons and EditTexts are TextViews too, so their text
        // is collected. For a row holding a name TextView and a phone TextView, the result is
        // [name, phone], each trimmed.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the row of a list that shows the text. */
    protected static void tapRow(ListView list, String text) {
        // Only rows that are laid out are searched, so a row that is scrolled off screen is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Child 0 is the first visible row. For example, with the first visible position
                // 3, child 1 is adapter position 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                // Lets the click's handling run before the caller checks its effect.
                Phone.run(100);
                return;
            }
        }
        fail("no row shows " + text);
    }
}
