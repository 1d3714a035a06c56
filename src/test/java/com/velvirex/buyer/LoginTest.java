/*
 * Shows LoginActivity before each test, enters credentials through enter and checks where the app
 * goes and what it stores. A good login must reach the main tabs and save the account. A wrong
 * password must leave the screen open with no token. An empty field must be refused on the screen,
 * with no request reaching the stub market.
 */
package com.velvirex.buyer;

import android.content.Intent;

import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MainTabActivity;

import org.junit.Before;
import org.junit.Test;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Logging in from the login screen. */
public class LoginTest extends AppTestCase {

    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // Sets the guide flag to false before the screen is shown, so each test begins on the
        // login form itself.
        PreferenceUtils.setPrefBoolean(context(), "is_display_guideV4_0", false);
        login = (LoginActivity) Phone.show(new Intent(context(), LoginActivity.class));
    }

    @Test
    public void phoneAndPasswordOpenTheMainTabsAndKeepTheLogin() throws Exception {
        enter(login, BUYER, PASSWORD);
        Phone.waitFor(MainTabActivity.class, 5000);
        // A good login stores the account id 1, the username, the password and the ticket exactly
        // as the market holds it.
        assertEquals(1, PreferenceUtils.getPrefInt(context(), "buyer_param_bid", -1));
        assertEquals(BUYER, pref("buyer_login_username"));
        assertEquals(PASSWORD, pref("buyer_login_password"));
        assertEquals(market.accountById(1).get("ticket").getAsString(), pref("buyer_parambticket"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        enter(login, BUYER, "654321");
        Phone.waitForText("密码错误", 5000);
        assertFalse(login.isFinishing());
        // A refused login must leave no access token in preferences.
        assertNull(pref("buyer_param_accessToken"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() throws Exception {
        enter(login, "", PASSWORD);
        Phone.waitForText("请输入账号", 1000);
        enter(login, BUYER, "");
        Phone.waitForText("请输入密码", 3000);
        // The market account still has no accessToken, which shows that neither empty field led to
        // a login request.
        assertNull(market.accountById(1).get("accessToken"));
    }
}
