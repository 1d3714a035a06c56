/*
 * Drives SettingActivity as the logged-in buyer, with a fresh screen from @Before in each test.
 * Each setting is checked where it lands: the preferences read by PushReceiver and the chat SDK's
 * options, the page the about screen loads, the salesman number the market stores, and the version
 * check that downloads a package and starts its install. Log out is checked by reusing the old
 * session against the market afterwards. The last test covers the server's status rules: an old
 * versionName gets the forced update, and a login elsewhere makes the app's next call send it back
 * to LoginActivity.
 */
package com.velvirex.buyer;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvirex.buyer.activity.BusinessTipSettingActivity;
import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MessageTipSettingActivity;
import com.velvirex.buyer.activity.SettingActivity;
import com.velvirex.buyer.activity.UpdateVersionActivity;
import com.velvirex.buyer.activity.WebViewActivity;
import com.velvirex.buyer.entity.Version;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;
import stub.server.Market;

import static com.velvirex.buyer.AccountJobsTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: tip switches, about, salesman number, version check and update, log out; the status rules of every call. */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Replaced in the status test after the versionName is changed.
     */
    private SettingActivity setting;

    @Before
    public void openSettings() throws Exception {
        loggedIn(BUYER);
        setting = (SettingActivity) Phone.show(new Intent(context(), SettingActivity.class));
    }

    /** The next activity the app starts (not shown), within 10 s. */
    private static Intent nextStarted() {
        // getNextStartedActivity gives null until something has been started, so this polls with
        // Phone.run for up to 500 rounds.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Phone.run(20);
        }
        throw new AssertionError("no activity started");
    }

    private void enterSalesman(String number) {
        // Fills the latest dialog's input field and then taps its confirm button.
        Phone.tap("登记业务员编号");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(number);
        Phone.tap("确定");
    }

    @Test
    public void tipSwitchesAreKeptForPushAndHandedToChat() throws Exception {
        Phone.tap("生意提醒设置");
        BusinessTipSettingActivity business = Phone.waitFor(BusinessTipSettingActivity.class, 3000);
        business.findViewById(R.id.sound_switch_btn).performClick();
        // The default of true makes a setting that was never stored read as on, so false proves it
        // was written.
        assertFalse(PreferenceUtils.getPrefBoolean(context(), "business_tip_sound", true));
        // With sound off, push notifications use vibrate only.
        assertEquals(Notification.DEFAULT_VIBRATE, PushReceiver.getNotificationTipMode(context()));

        business.finish();
        Phone.tap("微聊提醒设置");
        MessageTipSettingActivity chat = Phone.waitFor(MessageTipSettingActivity.class, 3000);
        chat.findViewById(R.id.notification_switch_btn).performClick();
        // Switching notifications off hides the sound row, stores false, and turns notifications
        // off in both chat settings.
        assertEquals(View.GONE, chat.findViewById(R.id.sound_layout).getVisibility());
        assertFalse(PreferenceUtils.getPrefBoolean(context(), "message_tip_notification", true));
        assertFalse(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgNotification());

        // Notifications are turned back on before vibrate is switched, so the check below sees
        // them enabled again.
        chat.findViewById(R.id.notification_switch_btn).performClick();
        chat.findViewById(R.id.shake_switch_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sound_layout).getVisibility());
        assertFalse(PreferenceUtils.getPrefBoolean(context(), "message_tip_shake", true));
        assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
        assertTrue(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
        // the chat stand-in's options outlive this test: vibrate back on
        chat.findViewById(R.id.shake_switch_btn).performClick();
    }

    @Test
    public void aboutOpensTheAboutPageTheServerServes() throws Exception {
        Phone.tap("关于百布");
        WebViewActivity about = Phone.waitFor(WebViewActivity.class, 3000);
        assertEquals("关于我们", about.getTitle().toString());
        String url = shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView loaded the app's constant URL.
        assertEquals(Contants.URL_CONTACT_US, url);
        // Fetching the same URL shows the server serves the about page, identified by its title.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>关于我们</title>"));
        }
    }

    @Test
    public void registerTheSalesmanNumberOnce() throws Exception {
        enterSalesman("YW001");
        waitForMessage("业务员编号登记成功");
        // The server stored the number on account 1.
        assertEquals("YW001", market.accountById(1).get("ownBusiness").getAsString());

        // A second tap shows the registered number instead of asking again.
        Phone.tap("登记业务员编号");
        Phone.waitForText("业务员编号已登记", 2000);
        Phone.waitForText("编号：YW001", 1000);
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServerAndInstalled() throws Exception {
        // The label carries the installed versionName, 4.1.
        Phone.tap("版本更新（当前版本：4.1）");
        Phone.waitForText("发现新版本", 5000);
        Phone.waitForText("色卡夹可批量删除", 1000);
        Phone.tap("马上更新");
        UpdateVersionActivity update = Phone.waitFor(UpdateVersionActivity.class, 3000);

        // The install is an ACTION_VIEW of the package MIME type that points at a local file.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file holds exactly the text the server serves as the 4.2 package.
        assertEquals("stand-in package of the buyer app, version 4.2",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Phone.waitForText("开始下载！", 1000);
        // The update screen stays open after starting the install.
        assertFalse(update.isFinishing());
    }

    @Test
    public void logOutForgetsThePasswordAndEndsTheServersSession() throws Exception {
        // Read before logging out so the old session can be tried afterwards.
        String token = pref("buyer_param_accessToken");
        String ticket = pref("buyer_parambticket");
        Phone.tap("退出帐号");
        Phone.waitForText("您确定要退出该帐号吗？", 2000);
        Phone.tap("确定");
        Phone.waitFor(LoginActivity.class, 3000);
        // The saved password is removed, not just blanked.
        assertNull(pref("buyer_login_password"));
        // Polls up to 250 rounds until the market has dropped the account's accessToken.
        for (int i = 0; i < 250 && market.accountById(1).has("accessToken"); i++) {
            Phone.run(20);
        }

        // Calls detail on the market directly with the old token and ticket, which must now get
        // status 100.
        Market.Call call = new Market.Call();
        call.name = "detail";
        call.add("bid", "1");
        call.add("accessToken", token);
        call.add("ticket", ticket);
        JsonObject reply = new JsonParser().parse(
                new String(market.invoke(call).body, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(100, reply.get("statusCode").getAsInt());
    }

    @Test
    public void status3OpensTheUpdateAndALoginElsewhereSendsBackToTheLoginScreen() throws Exception {
        // an app older than the server supports is told to update (status 3) with the package's url
        setting.finish();
        // The shadow package manager is given versionName 3.9, and the settings screen is made
        // again so its label reads it.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "3.9";
        setting = (SettingActivity) Phone.show(new Intent(context(), SettingActivity.class));
        Phone.tap("版本更新（当前版本：3.9）");
        Phone.waitForText("百布易买新版本来啦", 5000);
        Phone.tap("立即更新");
        UpdateVersionActivity update = Phone.waitFor(UpdateVersionActivity.class, 3000);
        Version version = (Version) update.getIntent().getSerializableExtra("version_key");
        // The package URL from the server's reply reaches UpdateVersionActivity inside the Version
        // extra.
        assertEquals("http://fabric-app.example/download/velvirex_buyer.apk", version.getApkUrl());
        // Takes the download's started intent, so the next nextStarted sees the login screen.
        nextStarted();
        update.finish();

        // the same account logs in on another phone: this one's next call gets 103
        Market.Call other = new Market.Call();
        other.name = "loginAccount";
        other.add("c", BUYER);
        other.add("pwd", PASSWORD);
        // Logs in again through the market directly with the same credentials, giving the account
        // a new session.
        market.invoke(other);
        // Registering a number is just the next call the app makes.
        enterSalesman("YW002");
        waitForMessage("你的帐号在别处登陆！");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Unlike an ordinary log out, the password is left as an empty string rather than removed.
        assertEquals("", pref("buyer_login_password"));
        // The refused call stored no number.
        assertEquals("", market.accountById(1).get("ownBusiness").getAsString());
    }
}
