/*
 * Robolectric tests that drive the account screens as a user would, through the Phone helper:
 * tapping by visible label, running the looper in small steps, and waiting for screens or texts.
 * Each test fills in fields, taps a button, waits for the toast or dialog message, then checks the
 * account data held by the inherited market fixture and the app's saved preferences. returnTo
 * stands in for the result the login screen would get back, and loggedIn starts from a signed-in
 * buyer.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvirex.buyer.activity.FeedbackActivity;
import com.velvirex.buyer.activity.FindPasswordVerifyActivity;
import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MainTabActivity;
import com.velvirex.buyer.activity.ModifyPersonalInfoActivity;
import com.velvirex.buyer.activity.RegisterVerifyActivity;
import com.velvirex.buyer.activity.SetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.view.InfoLinearLayout;
import stub.host.Phone;

import static com.velvirex.buyer.PushTest.waitForBinding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset a forgotten password, change the password, personal info, feedback. */
public class AccountJobsTest extends AppTestCase {

    /**
     * A phone number that is not yet registered; the first test registers it and the second checks
     * that its refused attempts create no account.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Casts the found view, so an id that is not an EditText fails with ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void typeInfo(Activity screen, int id, String text) {
        ((InfoLinearLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /** Waits for a message, shown as a toast or in a window (the app's own toasts). */
    static void waitForMessage(String text) {
        // Up to 300 rounds of 20 ms, about 6 s of looper time; text shown in a window ends the
        // wait early, otherwise the final assert checks that the toast appeared.
        for (int i = 0; i < 300 && !ShadowToast.showedToast(text); i++) {
            if (Phone.visibleTexts().contains(text)) {
                return;
            }
            Phone.run(20);
        }
        assertTrue("no message \"" + text + "\"", ShadowToast.showedToast(text));
    }

    private LoginActivity openLogin() throws Exception {
        PreferenceUtils.setPrefBoolean(context(), "is_display_guideV4_0", false);
        return (LoginActivity) Phone.show(new Intent(context(), LoginActivity.class));
    }

    /** Asks for an SMS code on the screen and reads it as the phone's owner reads the SMS. */
    private String requestCode(String phone) {
        Phone.tap("获取验证码");
        // Waits up to 250 × 20 ms = 5 s for the SMS; if none arrives, lastSms stays null and the
        // next line throws NullPointerException rather than failing an assert.
        for (int i = 0; i < 250 && market.lastSms(phone) == null; i++) {
            Phone.run(20);
        }
        return market.lastSms(phone).get("code").getAsString();
    }

    /** The screen hands its result to the login screen, which fills the form and logs in. */
    private void returnTo(LoginActivity login, Activity screen) throws Exception {
        // Robolectric does not deliver an activity result by itself, so the finished screen's
        // result code and intent are handed to the login screen, which is then given 8 s to reach
        // MainTabActivity.
        assertTrue(screen.isFinishing());
        shadowOf(login).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Phone.waitFor(MainTabActivity.class, 8000);
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = openLogin();
        Phone.tap("注册新账号");
        RegisterVerifyActivity register = Phone.waitFor(RegisterVerifyActivity.class, 3000);
        type(register, R.id.et_register_phone, NEW_PHONE);
        String code = requestCode(NEW_PHONE);
        // The countdown label on the code button shows the code request was accepted.
        Phone.waitForText("请稍候(", 3000);
        type(register, R.id.et_code, code);
        type(register, R.id.et_passwd, "abc123");
        type(register, R.id.et_nick, "新买家");
        Phone.tap("注册");
        waitForMessage("成功注册！");

        returnTo(login, register);
        // Finds the new account by the id saved under buyer_param_bid; -1 is used when that value
        // is missing.
        JsonObject account = market.accountById(PreferenceUtils.getPrefInt(context(), "buyer_param_bid", -1));
        assertEquals(NEW_PHONE, account.get("code").getAsString());
        assertEquals("abc123", account.get("pwd").getAsString());
        assertEquals("新买家", account.get("name").getAsString());
        // Waits for the push binding first, so the cid compared next has reached the server.
        waitForBinding(market, account);
        assertEquals(pref("VELVIREX_CLIENT_ID"), account.get("cid").getAsString());
        assertEquals(NEW_PHONE, pref("buyer_login_username"));
    }

    @Test
    public void aCodeCountsOnceUnexpiredForItsPhoneAndARegisteredPhoneGetsNone() throws Exception {
        RegisterVerifyActivity register = (RegisterVerifyActivity) Phone.show(new Intent(context(), RegisterVerifyActivity.class));
        type(register, R.id.et_register_phone, BUYER);
        Phone.tap("获取验证码");
        // A registered phone gets a dialog and no SMS; tapping "确定" dismisses it before the second
        // attempt.
        Phone.waitForText("该号码已注册！", 5000);
        assertNull(market.lastSms(BUYER));
        Phone.tap("确定");

        register = (RegisterVerifyActivity) Phone.show(new Intent(context(), RegisterVerifyActivity.class));
        type(register, R.id.et_register_phone, NEW_PHONE);
        String code = requestCode(NEW_PHONE);
        type(register, R.id.et_passwd, "abc123");
        type(register, R.id.et_nick, "新买家");
        // Picks whichever of the two codes differs from the real one, so the typed code is always
        // wrong.
        type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        Phone.tap("注册");
        waitForMessage("验证码错误或已过期");
        JsonObject sms = market.lastSms(NEW_PHONE);
        // Moves the SMS 11 minutes into the past; the test expects the correct code to be refused
        // after that.
        sms.addProperty("time", sms.get("time").getAsLong() - 11 * 60 * 1000);
        type(register, R.id.et_code, code);
        // Clears earlier toasts so the next wait cannot pass on the first error message.
        ShadowToast.reset();
        Phone.tap("注册");
        waitForMessage("验证码错误或已过期");
        assertFalse(register.isFinishing());
        // No account with id 1000 exists after either refused attempt.
        assertNull(market.accountById(1000));

        // the countdown of the code's button goes on after leaving and coming back
        register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(register.isFinishing());
        RegisterVerifyActivity again = (RegisterVerifyActivity) Phone.show(new Intent(context(), RegisterVerifyActivity.class));
        Phone.run(200);
        assertTrue(((TextView) again.findViewById(R.id.bt_vercode)).getText().toString().startsWith("请稍候("));
        assertFalse(again.findViewById(R.id.bt_vercode_layout).isEnabled());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        LoginActivity login = openLogin();
        Phone.tap("忘记密码？");
        FindPasswordVerifyActivity reset = Phone.waitFor(FindPasswordVerifyActivity.class, 3000);
        type(reset, R.id.et_find_password_phone, BUYER);
        String code = requestCode(BUYER);
        type(reset, R.id.et_code, code);
        type(reset, R.id.et_passwd, "new888");
        Phone.tap("重置密码");
        waitForMessage("成功重设密码！");

        returnTo(login, reset);
        assertEquals("new888", market.accountById(1).get("pwd").getAsString());
        assertEquals("new888", pref("buyer_login_password"));
        // A null last SMS afterwards shows the code was used up by the reset.
        assertNull(market.lastSms(BUYER));
    }

    @Test
    public void changeThePasswordOnlyWithTheRightOldOne() throws Exception {
        loggedIn(BUYER);
        SetPasswordActivity screen = (SetPasswordActivity) Phone.show(new Intent(context(), SetPasswordActivity.class));
        // A wrong old password is refused, and the stored password stays PASSWORD.
        typeInfo(screen, R.id.old_pswd, "999999");
        typeInfo(screen, R.id.new_pswd, "abc789");
        typeInfo(screen, R.id.new_pswd_2, "abc789");
        Phone.tap("提交");
        waitForMessage("原密码错误");
        assertEquals(PASSWORD, market.accountById(1).get("pwd").getAsString());

        // Only the old password is retyped; the two new-password fields keep their earlier values.
        typeInfo(screen, R.id.old_pswd, PASSWORD);
        Phone.tap("提交");
        waitForMessage("密码修改成功！");
        assertTrue(screen.isFinishing());
        assertEquals("abc789", market.accountById(1).get("pwd").getAsString());
        assertEquals("abc789", pref("buyer_login_password"));
    }

    @Test
    public void editPersonalInfoAndTheMyTabShowsTheNewNick() throws Exception {
        loggedIn(BUYER);
        MainTabActivity main = (MainTabActivity) Phone.show(new Intent(context(), MainTabActivity.class));
        Phone.tap("我的");
        Phone.waitForText("示例买家", 5000);
        Phone.tap("编辑资料");
        ModifyPersonalInfoActivity edit = Phone.waitFor(ModifyPersonalInfoActivity.class, 3000);
        // Waits up to 5 s for the nick to load into the form before editing it.
        for (int i = 0; i < 250 && !"示例买家".equals(((InfoLinearLayout) edit.findViewById(R.id.pvNick)).getText()); i++) {
            Phone.run(20);
        }
        assertEquals(BUYER, ((InfoLinearLayout) edit.findViewById(R.id.pvCode)).getText());
        typeInfo(edit, R.id.pvNick, "布行老李");
        typeInfo(edit, R.id.pvMobile, "13911112222");
        typeInfo(edit, R.id.pvFactName, "老李制衣厂");
        Phone.tap("提交");
        waitForMessage("资料修改成功");

        assertTrue(edit.isFinishing());
        // The main screen's nick changes without reopening that screen.
        assertEquals("布行老李", ((TextView) main.findViewById(R.id.user_nick)).getText().toString());
        JsonObject account = market.accountById(1);
        assertEquals("布行老李", account.get("name").getAsString());
        assertEquals("13911112222", account.get("buyerMob").getAsString());
        assertEquals("老李制衣厂", account.get("factoryName").getAsString());
    }

    @Test
    public void feedbackNeedsTextAndPhoneAndReachesTheServer() throws Exception {
        loggedIn(BUYER);
        FeedbackActivity screen = (FeedbackActivity) Phone.show(new Intent(context(), FeedbackActivity.class));
        Phone.tap("提交");
        Phone.waitForText("请输入您的建议或意见", 2000);
        type(screen, R.id.contentEditText, "希望增加按颜色筛选");
        Phone.tap("提交");
        Phone.waitForText("请输入您的手机号", 2000);
        // Both failed submissions stop before anything is stored, so the account has no proposals
        // yet.
        assertFalse(market.accountById(1).has("proposals"));

        type(screen, R.id.mobileEditText, "13900001111");
        Phone.tap("提交");
        waitForMessage("感谢您的反馈！");
        assertTrue(screen.isFinishing());
        // The first stored proposal keeps the text under "ct" and the phone under "m".
        JsonObject proposal = market.accountById(1).getAsJsonArray("proposals").get(0).getAsJsonObject();
        assertEquals("希望增加按颜色筛选", proposal.get("ct").getAsString());
        assertEquals("13900001111", proposal.get("m").getAsString());
    }
}
